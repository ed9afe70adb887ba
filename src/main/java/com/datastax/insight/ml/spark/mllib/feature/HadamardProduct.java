/*
 * Multiplies every vector in the RDD element by element with one fixed vector using Spark's
 * ElementwiseProduct, so [1, 2, 3] times [0, 2, 1] gives [0, 4, 3].
 */
package com.datastax.insight.ml.spark.mllib.feature;

import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.feature.ElementwiseProduct;
import org.apache.spark.mllib.linalg.Vector;

public class HadamardProduct implements RDDOperator{
    public static JavaRDD<Vector> transform(JavaRDD<Vector> data, Vector transformVector) {
        ElementwiseProduct transformer = new ElementwiseProduct(transformVector);
        return transformer.transform(data);
    }
}
