/*
 * Builds and trains Spark ML logistic regression classifiers from nullable arguments. getOperator
 * creates a LogisticRegression and sets only the supplied parameters. Null numbers and null or
 * empty column names leave Spark's defaults. The long fit overload runs getOperator and trains
 * straight away, the short one trains an estimator prepared elsewhere, and transform scores rows
 * with the trained model. OneVsRestClassifier reuses this getOperator to build its base learner.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.LogisticRegression;
import org.apache.spark.ml.classification.LogisticRegressionModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class LogisticRegressionWrapper implements DataSetOperator {

    /**
     * regParam and elasticNetParam together set the penalty: elasticNetParam 0 gives pure L2, 1
     * gives pure L1, and values in between mix the two, all scaled by regParam. threshold is the
     * probability cut-off for binary prediction.
     */
    public static LogisticRegression getOperator(String featuresCol, String labelCol, Integer maxIterations,
                                                Double regParam, Double elasticNetParam, Double threshold,
                                                Double tol, Boolean fitIntercept, Boolean standardization, String weightCol) {
        LogisticRegression  logisticRegression =  new LogisticRegression();
        if(!Strings.isNullOrEmpty(featuresCol)){
            logisticRegression.setFeaturesCol(featuresCol);
        }
        if(!Strings.isNullOrEmpty(labelCol)){
            logisticRegression.setLabelCol(labelCol);
        }
        if(maxIterations!=null){
            logisticRegression.setMaxIter(maxIterations);
        }
        if(regParam!=null){
            logisticRegression.setRegParam(regParam);
        }
        if(elasticNetParam!=null){
            logisticRegression.setElasticNetParam(elasticNetParam);
        }
        // In Spark, setting threshold also clears any thresholds array already set on the same
        // estimator, so only one of the two is active.
        if(threshold!=null){
            logisticRegression.setThreshold(threshold);
        }
        if(fitIntercept!=null){
            logisticRegression.setFitIntercept(fitIntercept);
        }
        if(tol!=null){
            logisticRegression.setTol(tol);
        }
        if(standardization!=null){
            logisticRegression.setStandardization(standardization);
        }
        if(!Strings.isNullOrEmpty(weightCol)){
            logisticRegression.setWeightCol(weightCol);
        }
        return logisticRegression;
    }


    /**
     * Arguments are forwarded in the same order as getOperator's parameters. Adding a parameter
     * requires updating both signatures and this call.
     */
    public static LogisticRegressionModel fit(Dataset<Row> dataset, String featuresCol, String labelCol, Integer maxIterations,
                                              Double regParam, Double elasticNetParam, Double threshold,
                                              Double tol, Boolean fitIntercept, Boolean standardization, String weightCol) {

        LogisticRegression  regression = getOperator(featuresCol,labelCol,maxIterations,regParam,elasticNetParam,threshold,tol,fitIntercept,standardization,weightCol);
        return regression.fit(dataset);
    }

    public static LogisticRegressionModel fit(LogisticRegression regression, Dataset<Row> dataset) {
        return regression.fit(dataset);
    }

    /**
     * Returns a new Dataset with raw prediction, probability and prediction columns added under
     * the model's configured names.
     */
    public static Dataset<Row> transform(LogisticRegressionModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
