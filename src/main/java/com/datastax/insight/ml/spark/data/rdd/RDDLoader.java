package com.datastax.insight.ml.spark.data.rdd;

import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;

/**
 * Reads text files into an RDD of their lines.
 */
public class RDDLoader implements RDDOperator {

    /**
     * The lines of the text files at path.
     */
    public static JavaRDD<String> file(String path) {
        return SparkContextBuilder.getJContext().textFile(path);
    }
}
