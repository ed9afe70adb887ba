/*
 * Serialises a ClusterPoint for Hadoop as its id, a coordinate count and that many doubles, and
 * reads them back in the same order into a fresh point.
 */
package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.writable;

import com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry.ClusterPoint;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

/**
 * A ClusterPoint as a Hadoop record: id, the number of coordinates (-1 for none), the coordinates.
 */
public class RecordWritable implements Writable {

	private ClusterPoint point;

	public RecordWritable() {
		this.point = new ClusterPoint();
	}

	public RecordWritable(ClusterPoint point) {
		this.point = point;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeInt(point.id);
		// Writing -1 for absent coordinates lets readFields restore null, while an empty array
		// writes 0 and comes back as an empty array.
		out.writeInt(point.coords == null ? -1 : point.coords.length);
		if (point.coords != null) {
			for (Double coord : point.coords) {
				// Each element is unboxed to be written, so the array must not hold null entries.
				out.writeDouble(coord);
			}
		}
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		point = new ClusterPoint();
		point.id = in.readInt();
		int length = in.readInt();
		if (length >= 0) {
			point.coords = new Double[length];
			for (int i = 0; i < length; i++) {
				point.coords[i] = in.readDouble();
			}
		}
	}
}
