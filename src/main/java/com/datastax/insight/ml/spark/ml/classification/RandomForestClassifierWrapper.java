/*
 * Builds and trains Spark ML random forest classifiers from nullable arguments. getOperator starts
 * from a new RandomForestClassifier and applies only the values given. Null numbers and null or
 * empty strings keep Spark's defaults. The long fit overload forwards its arguments to getOperator
 * and trains at once, the short one trains a prepared estimator, and transform applies a trained
 * forest to new rows. Every method is static, and nothing is kept between calls.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.RandomForestClassificationModel;
import org.apache.spark.ml.classification.RandomForestClassifier;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class RandomForestClassifierWrapper implements DataSetOperator {

    /**
     * The tree growth arguments are the same as in the decision tree wrapper. subsamplingRate,
     * numTrees and featureSubsetStrategy control how the trees of the forest differ. Spark checks
     * each value when it is set and throws for an invalid one.
     */
    public static RandomForestClassifier getOperator(String labelCol, String featuresCol,
                                                     Integer maxDepth, Integer maxBins,
                                                     Integer minInstancesPerNode, Double minInfoGain,
                                                     Integer maxMemoryInMB, Boolean cacheNodeIds,
                                                     Integer checkpointInterval, String impurity,
                                                     Double subsamplingRate,Integer numTrees,
                                                     String featureSubsetStrategy) {
        RandomForestClassifier randomForestClassifier = new RandomForestClassifier();
        if(!Strings.isNullOrEmpty(labelCol)){
            randomForestClassifier.setLabelCol(labelCol);
        }
        if(!Strings.isNullOrEmpty(featuresCol)){
            randomForestClassifier.setFeaturesCol(featuresCol);
        }
        if(maxDepth!=null){
            randomForestClassifier.setMaxDepth(maxDepth);
        }
        if(maxBins!=null){
            randomForestClassifier.setMaxBins(maxBins);
        }
        if(minInstancesPerNode!=null){
            randomForestClassifier.setMinInstancesPerNode(minInstancesPerNode);
        }
        if(minInfoGain!=null){
            randomForestClassifier.setMinInfoGain(minInfoGain);
        }
        if(maxMemoryInMB!=null){
            randomForestClassifier.setMaxMemoryInMB(maxMemoryInMB);
        }
        if(cacheNodeIds!=null){
            randomForestClassifier.setCacheNodeIds(cacheNodeIds);
        }
        if(checkpointInterval!=null){
            randomForestClassifier.setCheckpointInterval(checkpointInterval);
        }
        if(!Strings.isNullOrEmpty(impurity)){
            randomForestClassifier.setImpurity(impurity);
        }

        // featureSubsetStrategy sets how many features each split considers. Spark accepts auto,
        // all, onethird, sqrt or log2, or a count or fraction written as text, and rejects any
        // other string.
        if(!Strings.isNullOrEmpty(featureSubsetStrategy)){
            randomForestClassifier.setFeatureSubsetStrategy(featureSubsetStrategy);
        }


        // subsamplingRate is the fraction of training rows sampled for each tree, and Spark
        // requires it to be in (0, 1].
        if(subsamplingRate!=null){
            randomForestClassifier.setSubsamplingRate(subsamplingRate);
        }

        // numTrees must be at least 1, otherwise Spark rejects it.
        if (numTrees!=null) {
            randomForestClassifier.setNumTrees(numTrees);
        }
        return randomForestClassifier;
    }

    /**
     * The last parameter is named strategy here but fills featureSubsetStrategy in getOperator. A
     * mix-up among subsamplingRate, numTrees and strategy would not compile because their types
     * differ, but swapping two of the Integer growth limits would compile and pass silently.
     */
    public static RandomForestClassificationModel fit(Dataset<Row> dataset, String labelCol, String featuresCol,
                                                      Integer maxDepth, Integer maxBins,
                                                      Integer minInstancesPerNode, Double minInfoGain,
                                                      Integer maxMemoryInMB, Boolean cacheNodeIds,
                                                      Integer checkpointInterval, String impurity,
                                                      Double subsamplingRate,Integer numTrees, String strategy) {
        RandomForestClassifier randomForestClassifier = getOperator(labelCol,featuresCol,maxDepth,maxBins,minInstancesPerNode,minInfoGain,maxMemoryInMB,cacheNodeIds,checkpointInterval,impurity,subsamplingRate,numTrees,strategy);
        return randomForestClassifier.fit(dataset);
    }

    /**
     * Trains an estimator that the caller built or adjusted, for example one from getOperator with
     * further settings applied afterwards.
     */
    public static RandomForestClassificationModel fit(RandomForestClassifier randomForestClassifier, Dataset<Row> dataset) {
        return randomForestClassifier.fit(dataset);
    }

    /**
     * Returns a new Dataset with raw prediction, probability and prediction columns appended.
     */
    public static Dataset<Row> transform(RandomForestClassificationModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
