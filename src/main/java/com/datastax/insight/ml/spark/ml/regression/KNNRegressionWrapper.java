/*
 * Configures, trains and applies a KNNRegression estimator. Unlike the other wrappers here, its
 * methods are instance methods, so a KNNRegressionWrapper object is needed to call them; the class
 * has no fields. getOperator sets the optional settings, and the long fit overload passes them to
 * getOperator and trains on the rows. The short fit trains an estimator built beforehand, and
 * transform scores rows with the model.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.KNNRegression;
import org.apache.spark.ml.regression.KNNRegressionModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class KNNRegressionWrapper implements DataSetOperator {
    /**
     * Each setting is applied only when it is non-null, or for strings when it is not empty;
     * otherwise the default of KNNRegression is kept.
     */
    public  KNNRegression getOperator(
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

        KNNRegression regression = new KNNRegression();
        if (topTreeSize != null) {
            // The order of these calls does not matter, because each sets a different setting.
            regression.setTopTreeSize(topTreeSize);
        }
        if (balanceThreshold != null) {
            regression.setBalanceThreshold(balanceThreshold);
        }
        if (!Strings.isNullOrEmpty(featuresCol)) {
            regression.setFeaturesCol(featuresCol);
        }
        if (k != null) {
            regression.setK(k);
        }
        if (!Strings.isNullOrEmpty(labelCol)) {
            regression.setLabelCol(labelCol);
        }
        if (seed != null) {
            regression.setSeed(seed);
        }
        if (subTreeLeafSize != null) {
            regression.setSubTreeLeafSize(subTreeLeafSize);
        }
        if (topTreeLeafSize != null) {
            regression.setTopTreeLeafSize(topTreeLeafSize);
        }
        if (!Strings.isNullOrEmpty(weightCol)) {
            regression.setWeightCol(weightCol);
        }
        if (!Strings.isNullOrEmpty(predictionCol)) {
            regression.setPredictionCol(predictionCol);
        }
        return regression;
    }

    /**
     * The rows come first, then the settings in getOperator's parameter order, so balanceThreshold
     * leads and predictionCol ends. getOperator builds the estimator and this method trains it in
     * one step.
     */
    public  KNNRegressionModel fit(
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

        KNNRegression regressor = getOperator(balanceThreshold, featuresCol, k, labelCol, seed, subTreeLeafSize,
                topTreeLeafSize, topTreeSize, weightCol, predictionCol);

        return regressor.fit(data);
    }

    /**
     * Trains an estimator configured beforehand, for example one returned by getOperator on the
     * same wrapper.
     */
    public  KNNRegressionModel fit(KNNRegression regression, Dataset<Row> data) {

        return regression.fit(data);
    }

    /**
     * Applies a trained model to new rows and returns the resulting dataset; the given dataset is
     * not modified.
     */
    public  Dataset<Row> transform(KNNRegressionModel model, Dataset<Row> data) {
        return model.transform(data);
    }
}
