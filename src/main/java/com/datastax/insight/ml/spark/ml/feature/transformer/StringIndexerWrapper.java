/*
 * Static helpers that build a Spark StringIndexer, fit it on a dataset to get a
 * StringIndexerModel, and apply that model. Fitting must come before transform, because only the
 * fitted model holds the learned mapping from strings to indices.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.feature.StringIndexer;
import org.apache.spark.ml.feature.StringIndexerModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class StringIndexerWrapper implements DataSetOperator {
    public static StringIndexer getOperator(String inputCol, String outputCol, String handleInvalid) {
        StringIndexer indexer = new StringIndexer()
                .setInputCol(inputCol)
                .setOutputCol(outputCol);
        // A null or empty handleInvalid keeps Spark's default policy. Any other value is passed
        // through as is, and Spark rejects values it does not support.
        if (!Strings.isNullOrEmpty(handleInvalid)) {
            indexer = indexer.setHandleInvalid(handleInvalid);
        }
        return indexer;
    }

    public static StringIndexerModel fit(Dataset<Row> data, String inputCol, String outputCol, String handleInvalid) {
        StringIndexer indexer = getOperator(inputCol, outputCol, handleInvalid);
        return indexer.fit(data);
    }

    public static StringIndexerModel fit(StringIndexer indexer, Dataset<Row> data) {
        return indexer.fit(data);
    }

    public static Dataset<Row> transform(StringIndexerModel model, Dataset<Row> data) {
        return model.transform(data);
    }

}
