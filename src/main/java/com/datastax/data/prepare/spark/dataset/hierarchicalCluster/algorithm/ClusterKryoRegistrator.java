/*
 * Registers ClusterPoint with Kryo, so Spark's Kryo serializer can handle it when configured to
 * use this registrator.
 */
package com.datastax.data.prepare.spark.dataset.hierarchicalCluster.algorithm;

import com.esotericsoftware.kryo.Kryo;

import org.apache.spark.serializer.KryoRegistrator;

public class ClusterKryoRegistrator implements KryoRegistrator {

	@Override
	public void registerClasses(Kryo kryo) 
	{
		kryo.register(com.datastax.data.prepare.spark.dataset.hierarchicalCluster.entry.ClusterPoint.class);
	}

}
