package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

/**
 * An undirected edge between two integer node ids, carrying a double weight.
 */
public class WeightedEdge implements KryoSerializable, Serializable, Cloneable 
{
	// one node of the edge
	protected int left;
	
	// the other node of the edge
	protected int right;
	
	// the weight of the edge

	protected double weight;
	
	public WeightedEdge() {}
	
	public WeightedEdge(int end1, int end2, double weight)
	{
		this.left = end1;
		this.right = end2;
		this.weight = weight;
	}

	/**
	 * return one node of the edge
	 * @return
	 */
	public int getLeft() 
	{
		return left;
	}

	/**
	 * return the other node of the edge
	 * @return
	 */
	public int getRight() 
	{
		return right;
	}

	/**
	 * return the weight of the edge
	 * @return
	 */
	public double getWeight() 
	{
		return weight;
	}
	
	/**
	 * A shallow clone. All fields are primitives, so the copy is fully independent.
	 */
	public WeightedEdge copy() throws CloneNotSupportedException
	{
		return (WeightedEdge) super.clone();
	}
	
	public void write( Kryo kryo, Output output )
	{
		// Variable-length ints favour non-negative ids. read must consume the fields in this same
		// order.
		output.writeInt( left, true );
		output.writeInt( right, true );
		output.writeDouble( weight );
	}
	
	public void read( Kryo kryo, Input input )
	{
		left = input.readInt( true );
		right = input.readInt( true );
		weight = input.readDouble();
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		return this.copy();
	}
}
