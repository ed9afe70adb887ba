/*
 * Configures, trains and applies Spark's generalized linear regression. getOperator maps optional
 * settings onto an estimator, and the long fit overload calls getOperator and trains on the rows.
 * The short fit trains an estimator made beforehand, and transform scores rows with the trained
 * model. The class keeps no state.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.GeneralizedLinearRegression;
import org.apache.spark.ml.regression.GeneralizedLinearRegressionModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class GeneralizedLinearRegressionWrapper implements DataSetOperator {

    /**
     * Settings are applied only when given: non-null for numbers and flags, non-empty for strings.
     * Names such as family, link and solver are passed through unchecked here, so Spark decides
     * whether they are valid.
     */
    public static GeneralizedLinearRegression getOperator(
            String labelCol,
            String featuresCol,
            String family,
            String link,
            Integer maxIterations,
            Double regParam,
            Double tol,
            Boolean fitIntercept,
            String weightCol,
            String solver,
            String linkPredictionCol
    ) {
        GeneralizedLinearRegression regressor = new GeneralizedLinearRegression();
        if (!Strings.isNullOrEmpty(featuresCol)) {
            regressor.setFeaturesCol(featuresCol);
        }
        if (!Strings.isNullOrEmpty(labelCol)) {
            regressor.setLabelCol(labelCol);
        }
        if (!Strings.isNullOrEmpty(family)) {
            regressor.setFamily(family);
        }
        if (!Strings.isNullOrEmpty(link)) {
            regressor.setLink(link);
        }
        if (maxIterations != null) {
            regressor.setMaxIter(maxIterations);
        }
        if (regParam != null) {
            regressor.setRegParam(regParam);
        }
        if (tol != null) {
            regressor.setTol(tol);
        }
        if (fitIntercept != null) {
            regressor.setFitIntercept(fitIntercept);
        }
        if (!Strings.isNullOrEmpty(weightCol)) {
            regressor.setWeightCol(weightCol);
        }
        if (!Strings.isNullOrEmpty(solver)) {
            regressor.setSolver(solver);
        }
        if (!Strings.isNullOrEmpty(linkPredictionCol)) {
            regressor.setLinkPredictionCol(linkPredictionCol);
        }

        return regressor;
    }

    /**
     * The training rows come first, then the same settings in getOperator's order. A null or empty
     * argument keeps Spark's default.
     */
    public static GeneralizedLinearRegressionModel fit(
            Dataset<Row> data,
            String labelCol,
            String featuresCol,
            String family,
            String link,
            Integer maxIterations,
            Double regParam,
            Double tol,
            Boolean fitIntercept,
            String weightCol,
            String solver,
            String linkPredictionCol
    ) {

        GeneralizedLinearRegression regressor = getOperator(labelCol, featuresCol, family, link, maxIterations, regParam,
                tol, fitIntercept, weightCol, solver, linkPredictionCol);

        return regressor.fit(data);

    }

    /**
     * Trains an estimator configured beforehand, such as one from getOperator.
     */
    public static GeneralizedLinearRegressionModel fit(GeneralizedLinearRegression regressor, Dataset<Row> data) {

        return regressor.fit(data);
    }

    /**
     * Returns a new dataset with the model's predictions added; when linkPredictionCol was set,
     * that column is added as well.
     */
    public static Dataset<Row> transform(GeneralizedLinearRegressionModel model, Dataset<Row> data) {

        return model.transform(data);
    }

}
