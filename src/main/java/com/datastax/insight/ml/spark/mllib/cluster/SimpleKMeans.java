/*
 * Trains a k-means clustering model by passing the vectors, the cluster count and the iteration
 * limit to Spark's KMeans.
 */
package com.datastax.insight.ml.spark.mllib.cluster;

import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.clustering.KMeans;
import org.apache.spark.mllib.clustering.KMeansModel;
import org.apache.spark.mllib.linalg.Vector;

/**
 * SimpleKMeans
 *
 */
public class SimpleKMeans implements RDDOperator {

    public static KMeansModel train(JavaRDD<Vector> vectors,
                                    int numClusters, int numIterations) {

        // rdd() unwraps the Java RDD for the Scala API. Every other k-means setting keeps Spark's
        // default for this overload.
        return KMeans.train(vectors.rdd(), numClusters, numIterations);

    }
}
