/*
 * Configures and runs a k-nearest-neighbour classifier (KNNClassifier) in the Spark ML estimator
 * style. getOperator creates a fresh classifier and copies over only the supplied arguments. It
 * skips null numbers and null or empty column names, so the classifier's own defaults apply to
 * them. The parameter-taking fit passes its arguments straight to getOperator and trains, the
 * other fit trains a prepared classifier, and transform labels rows with a trained model. Unlike
 * the other wrappers here, these are instance methods, so callers need a KNNClassifierWrapper
 * object, although it holds no fields.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.KNNClassificationModel;
import org.apache.spark.ml.classification.KNNClassifier;
import org.apache.spark.sql.Dataset;

public class KNNClassifierWrapper implements DataSetOperator {
    /**
     * Each boxed numeric argument is unwrapped with intValue, longValue or doubleValue only after
     * its null check, so a missing value never causes an unboxing NullPointerException.
     */
    public KNNClassifier getOperator(Double balanceThreshold,
                                                     String featuresCol,
                                                     String labelCol,
                                                     Integer k,
                                                     Long seed,
                                                     Integer subTreeLeafSize,
                                                     Integer topTreeLeafSize,
                                                     Integer topTreeSize,
                                                     String weightCol,
                                                     String predictionCol,
                                                     String probabilityCol
    ) {

        KNNClassifier knnClassifier = new KNNClassifier();

        if(topTreeSize!=null){
            knnClassifier.setTopTreeSize(topTreeSize.intValue());
        }
        if(k!=null){
            knnClassifier.setK(k.intValue());
        }
        if (balanceThreshold!=null) {
            knnClassifier.setBalanceThreshold(balanceThreshold.doubleValue());
        }
        // Column names are checked with isNullOrEmpty, so "" counts as not given, just like null.
        if(!Strings.isNullOrEmpty(featuresCol)){
            knnClassifier.setFeaturesCol(featuresCol);
        }
        if(!Strings.isNullOrEmpty(labelCol)){
            knnClassifier.setLabelCol(labelCol);
        }
        if(seed!=null){
            knnClassifier.setSeed(seed.longValue());
        }
        // subTreeLeafSize is handed over boxed and unboxed by the call itself. It sits behind the
        // same null check, so it is equally protected.
        if(subTreeLeafSize!=null){
            knnClassifier.setSubTreeLeafSize(subTreeLeafSize);
        }
        if(topTreeLeafSize!=null){
            knnClassifier.setTopTreeLeafSize(topTreeLeafSize.intValue());
        }
        if(!Strings.isNullOrEmpty(weightCol)){
            knnClassifier.setWeightCol(weightCol);
        }

        // predictionCol and probabilityCol set the names of the output columns that the trained
        // model adds when transforming.
        if(!Strings.isNullOrEmpty(predictionCol)){
            knnClassifier.setPredictionCol(predictionCol);
        }
        if(!Strings.isNullOrEmpty(probabilityCol)){
            knnClassifier.setProbabilityCol(probabilityCol);
        }
        return knnClassifier;
    }

    /**
     * Dataset is used as a raw type, so any Dataset is accepted without compile-time checks on its
     * rows. A new classifier is built on every call; to reuse one, call getOperator and then the
     * two-argument fit.
     */
    public KNNClassificationModel fit(Dataset data,
                                      Double balanceThreshold,
                                      String featuresCol,
                                      String labelCol,
                                      Integer k,
                                      Long seed,
                                      Integer subTreeLeafSize,
                                      Integer topTreeLeafSize,
                                      Integer topTreeSize,
                                      String weightCol,
                                      String predictionCol,
                                      String probabilityCol
                                     ) {
        // Arguments go by position in getOperator's order. Swapping two parameters of the same
        // type, such as topTreeLeafSize and topTreeSize, would still compile but would configure
        // the wrong setting.
        KNNClassifier knnClassifier =  getOperator( balanceThreshold,
                 featuresCol,
                 labelCol,
                 k,
                 seed,
                 subTreeLeafSize,
                 topTreeLeafSize,
                 topTreeSize,
                 weightCol,
                 predictionCol,
                 probabilityCol
            );
       return  knnClassifier.fit(data);

    }

    /**
     * Trains a classifier that the caller has already configured, for example one returned by
     * getOperator.
     */
    public KNNClassificationModel fit(KNNClassifier knnClassifier, Dataset data) {
        return knnClassifier.fit(data);
    }

    /**
     * Returns the scored rows as a new Dataset, with the model's output columns appended to those
     * of the input.
     */
    public Dataset transform(KNNClassificationModel model, Dataset dataset) {
        return model.transform(dataset);
    }
}
