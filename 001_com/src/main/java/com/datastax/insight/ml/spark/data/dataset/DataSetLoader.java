package com.datastax.insight.ml.spark.data.dataset;

import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * Reads files into a Dataset.
 */
public class DataSetLoader implements DataSetOperator {

    /**
     * The rows of the files at path in the given format (csv, json, parquet, orc, text...); csv
     * columns are strings.
     */
    public static Dataset<Row> file(String type, String path) {
        return SparkContextBuilder.getSession().read().format(type).load(path);
    }
}
