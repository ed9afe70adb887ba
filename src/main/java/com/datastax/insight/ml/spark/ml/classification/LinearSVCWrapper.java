/*
 * Builds and trains Spark ML linear support vector classifiers (LinearSVC). getOperator creates a
 * new LinearSVC and applies only the arguments given. Null numbers and null or empty column names
 * count as absent, so Spark's defaults hold for them. Training is always a separate step: fit
 * takes a configured estimator, and transform appends predictions from the trained model. There is
 * no overload that configures and fits in one call.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.LinearSVC;
import org.apache.spark.ml.classification.LinearSVCModel;
import org.apache.spark.sql.Dataset;

public class LinearSVCWrapper implements DataSetOperator {

    /**
     * threshold is compared with the raw margin to choose the predicted class, and tol is the
     * optimizer's convergence tolerance. Spark checks each value when it is set.
     */
    public static LinearSVC getOperator(Integer aggregationDepth,
            Boolean fitIntercept,
            Integer	maxIter,
            Double regParam,
            Boolean standardization,
            Double threshold,
            Double tol,
            String weightCol,
            String featuresCol,
            String labelCol,
            String predictionCol
                                        ) {

        LinearSVC classifier = new LinearSVC();


        // aggregationDepth is the depth of the tree aggregation Spark uses to combine partial
        // results, and Spark requires it to be at least 2.
        if(aggregationDepth!=null){
            classifier.setAggregationDepth(aggregationDepth.intValue());
        }

        if(fitIntercept!=null){
            classifier.setFitIntercept(fitIntercept.booleanValue());
        }

        if(maxIter!=null){
            classifier.setMaxIter(maxIter.intValue());
        }

        if(regParam!=null){
            classifier.setRegParam(regParam.doubleValue());
        }

        if(standardization!=null){
            classifier.setStandardization(standardization.booleanValue());
        }

        if(threshold!=null){
            classifier.setThreshold(threshold.doubleValue());
        }
        if(tol!=null){
            classifier.setTol(tol.doubleValue());
        }
        if(!Strings.isNullOrEmpty(weightCol)){
           classifier.setWeightCol(weightCol);
        }

        if(!Strings.isNullOrEmpty(featuresCol)){
            classifier.setFeaturesCol(featuresCol);
        }
        if(!Strings.isNullOrEmpty(labelCol)){
            classifier.setLabelCol(labelCol);
        }
        if(!Strings.isNullOrEmpty(predictionCol)){
            classifier.setPredictionCol(predictionCol);
        }


        return classifier;
    }

    /**
     * Takes the estimator built by getOperator, possibly adjusted further by the caller. Raw
     * Dataset types accept any Dataset.
     */
    public static LinearSVCModel fit(LinearSVC classifier, Dataset dataset) {
        return classifier.fit(dataset);
    }

    /**
     * Returns a new Dataset with prediction columns added and leaves the input unchanged.
     */
    public static Dataset transform(LinearSVCModel model, Dataset dataset) {
        return model.transform(dataset);
    }
}
