/*
 * Configures, trains and applies Spark's linear regression. getOperator and both fit overloads are
 * static, while transform is an instance method and needs a LinearRegressionWrapper object. The
 * long fit overload hands its settings to getOperator and trains on the rows, and the short one
 * trains an estimator built beforehand.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.LinearRegression;
import org.apache.spark.ml.regression.LinearRegressionModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class LinearRegressionWrapper implements DataSetOperator {
    /**
     * Each setting is applied only when given: non-null for numbers and flags, non-empty for
     * strings. For example, regParam 0.1 with elasticNetParam 1.0 gives a pure L1 penalty, and
     * elasticNetParam 0.0 gives pure L2.
     */
    public static LinearRegression getOperator(
            Integer maxIterations,
            Double regParam,
            Double elasticNetParam,
            Double tol,
            Boolean fitIntercept,
            Boolean standardization,
            String weightCol,
            String solver,
            String featuresCol,
            String labelCol,
            String predictionCol
    ) {
        LinearRegression regressor = new LinearRegression();
        if (maxIterations != null) {
            regressor.setMaxIter(maxIterations);
        }
        if (regParam != null) {
            regressor.setRegParam(regParam);
        }
        if (elasticNetParam != null) {
            regressor.setElasticNetParam(elasticNetParam);
        }
        if (tol != null) {
            regressor.setTol(tol);
        }
        if (fitIntercept != null) {
            regressor.setFitIntercept(fitIntercept);
        }
        if (standardization != null) {
            regressor.setStandardization(standardization);
        }
        if (!Strings.isNullOrEmpty(weightCol)) {
            regressor.setWeightCol(weightCol);
        }
        if (!Strings.isNullOrEmpty(solver)) {
            regressor.setSolver(solver);
        }
        if (!Strings.isNullOrEmpty(featuresCol)) {
            regressor.setFeaturesCol(featuresCol);
        }
        if (!Strings.isNullOrEmpty(labelCol)) {
            regressor.setLabelCol(labelCol);
        }
        if (!Strings.isNullOrEmpty(predictionCol)) {
            regressor.setPredictionCol(predictionCol);
        }

        return regressor;
    }


    /**
     * Takes the rows first and then the settings in getOperator's order. elasticNetParam sits
     * between regParam and tol, so positional calls must follow that order.
     */
    public static LinearRegressionModel fit(
            Dataset<Row> data,
            Integer maxIterations,
            Double regParam,
            Double elasticNetParam,
            Double tol,
            Boolean fitIntercept,
            Boolean standardization,
            String weightCol,
            String solver,
            String featuresCol,
            String labelCol,
            String predictionCol
    ) {

        LinearRegression regressor = getOperator(maxIterations, regParam, elasticNetParam,tol, fitIntercept,
                standardization, weightCol, solver, featuresCol, labelCol, predictionCol);

        return regressor.fit(data);
    }

    /**
     * Trains an estimator configured beforehand, for example one from getOperator.
     */
    public static LinearRegressionModel fit(LinearRegression regressor, Dataset<Row> data) {

        return regressor.fit(data);
    }

    /**
     * Returns a new dataset with the prediction column added, named by predictionCol when that was
     * set at configuration time.
     */
    public Dataset<Row> transform(LinearRegressionModel model, Dataset<Row> data) {
        return model.transform(data);
    }
}
