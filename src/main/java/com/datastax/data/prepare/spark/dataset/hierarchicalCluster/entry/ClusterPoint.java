/*
 * Stores a point as an int id and an array of boxed Double coordinates, and measures the Euclidean
 * distance to another point. It can be serialized by Java serialization or by its own Kryo
 * write/read pair, which must stay in the same field order. The constructors, update and setCoords
 * store a clone of the given array. getCoords, copy and clone share the stored array, so changes
 * made through them reach this point.
 */
package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;
import java.util.Arrays;

public class ClusterPoint implements KryoSerializable,
												Serializable, 
												Cloneable
{
	private static final long serialVersionUID = 1L;
	
	public int id;
	
	/**
	 * Null after the no-arg constructor until update or setCoords runs; getDimension, hashCode and
	 * the copy constructor throw NullPointerException on such a point.
	 */
	public Double[] coords;
	
	public ClusterPoint()
	{
		this.id = 0;
		this.coords = null;
	}
	
	public ClusterPoint( ClusterPoint other )
	{
		this.id = other.id;
		// Cloning gives this point its own array; the Double elements are immutable, so sharing
		// them is harmless.
		this.coords = other.coords.clone();
	}
	
	public ClusterPoint( int id, Double[] arr )
	{
		this.id = id;
		this.coords = arr.clone();
	}
	
	public void update(int id, Double[] arr)
	{
		this.id = id;
		this.coords = arr.clone();
	}
	
	public ClusterPoint copy() throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly, so the copy and this point refer to one coords
		// array.
		return (ClusterPoint) super.clone();
	}
	
	public void setCoords( Double[] arr )
	{
		this.coords = arr.clone();
	}
	
	public void setId( int id )
	{
		this.id = id;
	}
	
	public int getDimension()
	{
		return coords.length;
	}
	
	public Double[] getCoords()
	{
		return coords;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	// Euclidean distance between points; points with the same id are at distance 0.
	public double distanceTo( ClusterPoint other )
	{
		if ( other.id == this.id )
		{
			return 0.0;
		}
		
		double d = 0;
		// Iterates over this point's length, so other needs at least as many coordinates; for
		// example, (0,0) and (3,4) give 9 + 16 = 25 and a distance of 5.
		for ( int i = 0; i < coords.length; i++ )
		{
			d += Math.pow(coords[i] - other.coords[i], 2);
		}
		
		return Math.sqrt(d);
	}
	
	public boolean equals( Object other )
	{
		if ( !( other instanceof ClusterPoint ) )
		{
			// A null argument also fails instanceof, so it raises this exception instead of
			// returning false.
			throw new RuntimeException( "other has wrong type" );
		}
		
		ClusterPoint otherP = (ClusterPoint) other;
		
		if ( this.id != otherP.id )
		{
			return false;
		}
		else
		{
			return Arrays.equals( this.coords, otherP.coords );
		}
	}
	
	public String toString()
	{
		return this.id + ": " + Arrays.toString( this.coords );
	}
	
	public int hashCode()
	{
		// Example: id 2 with coords {1.5, 2.0} sums to 3.5, truncated to 3, giving 2*163 + 2*57 +
		// 3 = 443; equal ids and coordinates always give equal hashes.
		double sum = 0;
		for (double val : this.coords)
		{
			sum += val;
		}
		
		return this.id * 163 + this.coords.length * 57 + (int) sum;
	}

	@Override
	public void write( Kryo kryo, Output output )
	{
		// The id is written as a variable-length int tuned for non-negative values, then the array
		// with its class, so read can rebuild a Double[] in the same order.
		output.writeInt( this.id, true );
		kryo.writeClassAndObject( output, this.coords );
	}

	@Override
	public void read( Kryo kryo, Input input )
	{
		this.id = input.readInt( true );
		this.coords = (Double[]) kryo.readClassAndObject( input );
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// Delegates to copy, so the clone shares the coords array.
		return this.copy();
	}
}
