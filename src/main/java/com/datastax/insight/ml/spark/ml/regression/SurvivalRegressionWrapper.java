/*
 * Builds, trains and applies a Spark ML accelerated failure time survival regression from optional
 * settings. getOperator creates a new AFTSurvivalRegression and applies only the settings given.
 * Null values and null or empty strings keep Spark's defaults. Quantile probabilities arrive as
 * one text value and are parsed into a double array. One fit calls getOperator and then the
 * two-argument fit. transform is an instance method, unlike the static builders, so calling it
 * needs a wrapper object.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.AFTSurvivalRegression;
import org.apache.spark.ml.regression.AFTSurvivalRegressionModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class SurvivalRegressionWrapper  implements DataSetOperator {

    /**
     * censorCol names the column that marks whether each label is an observed event or censored;
     * qp is the quantile list as text.
     */
    public static AFTSurvivalRegression getOperator( String labelCol,
                                                     String censorCol,
                                                     String predictionCol,
                                                     String qp,
                                                     String quantilesCol,
                                                     Integer maxIterations,
                                                     Double tol,
                                                     Boolean fitIntercept){
        AFTSurvivalRegression regressor = new AFTSurvivalRegression();
        if(!Strings.isNullOrEmpty(labelCol))
            regressor.setLabelCol(labelCol);
        if(!Strings.isNullOrEmpty(censorCol))
            regressor.setCensorCol(censorCol);
        if(!Strings.isNullOrEmpty(predictionCol))
            regressor.setPredictionCol(predictionCol);
        if(!Strings.isNullOrEmpty(quantilesCol))
            regressor.setQuantilesCol(quantilesCol);
        if(!Strings.isNullOrEmpty(qp)) {
            // quantile probabilities are given as a ';'-separated list
            String[] qps = qp.split(";");
            double[] quantileProbabilities = new double[qps.length];
            for(int i = 0; i < quantileProbabilities.length; i++)
                quantileProbabilities[i] = Double.parseDouble(qps[i]);
            if(quantileProbabilities != null)
                regressor.setQuantileProbabilities(quantileProbabilities);
        }
        // Null checks stop a missing boxed value from being unboxed into Spark's primitive
        // setters.
        if(maxIterations != null)
            regressor.setMaxIter(maxIterations);
        if(tol != null)
            regressor.setTol(tol);
        if(fitIntercept != null)
            regressor.setFitIntercept(fitIntercept);

        return regressor;
    }


    /**
     * The settings go through getOperator, so they follow the same null and empty rules as above.
     */
    public static AFTSurvivalRegressionModel fit( Dataset<Row> data,String labelCol,
                                                  String censorCol,
                                                  String predictionCol,
                                                  String qp,
                                                  String quantilesCol,
                                                  Integer maxIterations,
                                                  Double tol,
                                                  Boolean fitIntercept
                                                 ){
        AFTSurvivalRegression regressor = getOperator( labelCol, censorCol, predictionCol, qp, quantilesCol, maxIterations, tol, fitIntercept);
        return fit(regressor, data);
    }


    /**
     * Training needs data to have the label and censor columns set on the regression, along with
     * its features column.
     */
    public static AFTSurvivalRegressionModel fit(AFTSurvivalRegression regression, Dataset<Row> data) {
        return regression.fit(data);
    }

    /**
     * Adds the prediction column, plus a quantiles column when quantilesCol was set on the
     * regression.
     */
    public  Dataset<Row>  transform(AFTSurvivalRegressionModel regressionModel, Dataset<Row> test) {
        return  regressionModel.transform(test);
    }


}
