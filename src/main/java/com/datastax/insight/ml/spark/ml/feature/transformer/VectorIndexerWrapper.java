/*
 * Static helpers that build a Spark VectorIndexer over a vector column, fit it to get a
 * VectorIndexerModel, and apply that model. Transform needs a model from one of the fit overloads.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.VectorIndexer;
import org.apache.spark.ml.feature.VectorIndexerModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class VectorIndexerWrapper implements DataSetOperator {
    /**
     * maxCategories is the cut-off. A vector slot with at most that many distinct values is
     * treated as categorical and re-indexed; the other slots stay continuous.
     */
    public static VectorIndexer getOperator(String inputCol, String outputCol, int maxCategories) {
        return new VectorIndexer()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setMaxCategories(maxCategories);
    }

    public static VectorIndexerModel fit(Dataset<Row> data, String inputCol, String outputCol, int maxCategories) {
        VectorIndexer indexer = getOperator(inputCol, outputCol, maxCategories);
        return indexer.fit(data);
    }

    public static VectorIndexerModel fit(VectorIndexer indexer, Dataset<Row> data) {
        return indexer.fit(data);
    }

    public static Dataset<Row> transform(VectorIndexerModel model, Dataset<Row> data) {
        return model.transform(data);
    }


}
