package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.a;
import org.apache.spark.ml.regression.b;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * Unlike the other wrappers, these methods are instance methods, so callers need an instance of
 * this class.
 */
public class KNNRegressionWrapper implements DataSetOperator {
    /**
     * Each setting is applied only when it is non-null, or for strings when it is not empty;
     * otherwise the default of a is kept.
     */
    public  a getOperator(
            Double balanceThreshold,
            String featuresCol,
            Integer k,
            String labelCol,
            Long seed,
            Integer subTreeLeafSize,
            Integer topTreeLeafSize,
            Integer topTreeSize,
            String weightCol,
            String predictionCol) {

        a regression = new a();
        if (topTreeSize != null) {
            // The order of these calls does not matter, because each sets a different setting; the
            // overloads of a, b and c are told apart by the argument type.
            regression.b(topTreeSize.intValue());
        }
        if (balanceThreshold != null) {
            regression.a(balanceThreshold.doubleValue());
        }
        if (!Strings.isNullOrEmpty(featuresCol)) {
            regression.a(featuresCol);
        }
        if (k != null) {
            regression.a(k.intValue());
        }
        if (!Strings.isNullOrEmpty(labelCol)) {
            regression.b(labelCol);
        }
        if (seed != null) {
            regression.a(seed.longValue());
        }
        if (subTreeLeafSize != null) {
            // subTreeLeafSize is passed boxed; the other integer settings are unboxed first.
            regression.d(subTreeLeafSize);
        }
        if (topTreeLeafSize != null) {
            regression.c(topTreeLeafSize.intValue());
        }
        if (!Strings.isNullOrEmpty(weightCol)) {
            regression.c(weightCol);
        }
        if (!Strings.isNullOrEmpty(predictionCol)) {
            regression.setPredictionCol(predictionCol);
        }
        return regression;
    }

    /**
     * Builds through getOperator and fits in one call; nulls mean the same as they do there.
     */
    public  b fit(
            Dataset<Row> data,
            Double balanceThreshold,
            String featuresCol,
            Integer k,
            String labelCol,
            Long seed,
            Integer subTreeLeafSize,
            Integer topTreeLeafSize,
            Integer topTreeSize,
            String weightCol,
            String predictionCol) {

        a regressor = getOperator(balanceThreshold, featuresCol, k, labelCol, seed, subTreeLeafSize,
                topTreeLeafSize, topTreeSize, weightCol, predictionCol);

        return regressor.fit(data);
    }

    /**
     * Fits an instance that the caller has already configured.
     */
    public  b fit(a regression, Dataset<Row> data) {

        return regression.fit(data);
    }

    public  Dataset<Row> transform(b model, Dataset<Row> data) {
        return model.transform(data);
    }
}
