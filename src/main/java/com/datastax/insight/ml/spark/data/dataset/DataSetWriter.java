package com.datastax.insight.ml.spark.data.dataset;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.sql.Dataset;

/**
 * Writes a Dataset to files.
 */
public class DataSetWriter implements DataSetOperator {

    /**
     * Writes the rows in the given format (csv with a header row, json, parquet, orc, text...) to
     * path; saveMode is overwrite, append, ignore or error.
     */
    public static void save(Dataset<?> dataset, String format, String saveMode, String path) {
        dataset.write().format(format).mode(saveMode).option("header", "true").save(path);
    }
}
