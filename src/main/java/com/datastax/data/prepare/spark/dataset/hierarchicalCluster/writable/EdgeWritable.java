/*
 * Serialises a WeightedEdge for Hadoop as two ints and a double, and rebuilds it from the same
 * fields in the same order.
 */
package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.writable;

import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry.WeightedEdge;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

/**
 * A WeightedEdge as a Hadoop record: left, right, weight.
 */
public class EdgeWritable implements Writable {

	private WeightedEdge edge;

	public EdgeWritable() {
		this.edge = new WeightedEdge();
	}

	public EdgeWritable(WeightedEdge edge) {
		this.edge = edge;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeInt(edge.getLeft());
		out.writeInt(edge.getRight());
		out.writeDouble(edge.getWeight());
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// Reads follow write's order exactly, left then right then weight; a new WeightedEdge
		// replaces the old one rather than being filled in.
		int left = in.readInt();
		int right = in.readInt();
		edge = new WeightedEdge(left, right, in.readDouble());
	}
}
