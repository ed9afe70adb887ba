/*
 * Builds and trains Spark ML gradient-boosted tree classifiers (GBTClassifier) from nullable
 * parameters. getOperator starts from a new GBTClassifier and applies only the arguments that are
 * non-null, or non-empty for strings, so every other setting stays at Spark's default. The long
 * fit overload passes its arguments to getOperator in the same order and trains at once. The short
 * overload trains an estimator the caller built, and transform scores rows with a trained model.
 * Every method is static, so nothing is stored between calls.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.GBTClassificationModel;
import org.apache.spark.ml.classification.GBTClassifier;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class GradientBoostedTreeClassifier implements DataSetOperator {


    /**
     * Parameters fall into three groups: column names, the per-tree growth limits shared with the
     * decision tree wrapper, and boosting settings (maxIterations, subsamplingRate, seed,
     * stepSize, lossType). Spark checks each value when it is set and throws for an invalid one.
     */
    public static GBTClassifier getOperator(String labelCol, String featuresCol,
                                                     Integer maxIterations,
                                                     Integer maxDepth, Integer maxBins,
                                                     Integer minInstancesPerNode, Double minInfoGain,
                                                     Integer maxMemoryInMB, Boolean cacheNodeIds,
                                                     Integer checkpointInterval, String impurity,
                                                     Double subsamplingRate,Long seed,Double stepSize,String lossType) {
        GBTClassifier gradientBoostedTree = new GBTClassifier();
        if(!Strings.isNullOrEmpty(labelCol)){
            gradientBoostedTree.setLabelCol(labelCol);
        }
        if(!Strings.isNullOrEmpty(featuresCol)){
            gradientBoostedTree.setFeaturesCol(featuresCol);
        }
        // maxIterations maps to Spark's maxIter, which for boosting is the number of trees built
        // in sequence.
        if(maxIterations!=null){
            gradientBoostedTree.setMaxIter(maxIterations);
        }
        if(maxDepth!=null){
            gradientBoostedTree.setMaxDepth(maxDepth);
        }
        if(maxBins!=null){
            gradientBoostedTree.setMaxBins(maxBins);
        }
        if(minInstancesPerNode!=null){
            gradientBoostedTree.setMinInstancesPerNode(minInstancesPerNode);
        }
        if(minInfoGain!=null){
            gradientBoostedTree.setMinInfoGain(minInfoGain);
        }
        if(maxMemoryInMB!=null){
            gradientBoostedTree.setMaxMemoryInMB(maxMemoryInMB);
        }
        if(cacheNodeIds!=null){
            gradientBoostedTree.setCacheNodeIds(cacheNodeIds);
        }
        if(checkpointInterval!=null){
            gradientBoostedTree.setCheckpointInterval(checkpointInterval);
        }
        if(!Strings.isNullOrEmpty(impurity)){
            gradientBoostedTree.setImpurity(impurity);
        }
        // subsamplingRate is the fraction of training rows each tree sees, and Spark requires it
        // to be in (0, 1].
        if(subsamplingRate!=null){
            gradientBoostedTree.setSubsamplingRate(subsamplingRate);
        }
        if(subsamplingRate!=null){
            gradientBoostedTree.setSubsamplingRate(subsamplingRate);
        }
        // A fixed seed makes the random subsampling repeatable across runs on the same data and
        // settings.
        if(seed!=null){
            gradientBoostedTree.setSeed(seed);
        }
        // stepSize is the learning rate that scales each tree's contribution, and Spark requires
        // it to be in (0, 1].
        if(stepSize!=null){
            gradientBoostedTree.setStepSize(stepSize);
        }
        // lossType is passed as text, and Spark accepts only the loss names it supports for
        // classification.
        if(!Strings.isNullOrEmpty(lossType)){
            gradientBoostedTree.setLossType(lossType);
        }
        return gradientBoostedTree;
    }

    /**
     * Argument order matches getOperator after the leading dataset. The call below passes the
     * arguments by position, so both parameter lists must change together when a parameter is
     * added.
     */
    public static GBTClassificationModel fit(Dataset<Row> dataset, String labelCol, String featuresCol,
                                                      Integer maxIterations,
                                                      Integer maxDepth, Integer maxBins,
                                                      Integer minInstancesPerNode, Double minInfoGain,
                                                      Integer maxMemoryInMB, Boolean cacheNodeIds,
                                                      Integer checkpointInterval, String impurity,
                                                      Double subsamplingRate,Long seed,Double stepSize,String lossType) {
        GBTClassifier gradientBoostedTree = getOperator(labelCol,featuresCol,maxIterations,maxDepth,maxBins,minInstancesPerNode,minInfoGain,maxMemoryInMB,cacheNodeIds,checkpointInterval,impurity,subsamplingRate,seed,stepSize,lossType);
        return gradientBoostedTree.fit(dataset);
    }

    /**
     * Trains an estimator the caller has already built or adjusted, for example one returned by
     * getOperator.
     */
    public static GBTClassificationModel fit(GBTClassifier gradientBoostedTree, Dataset<Row> data) {
        return gradientBoostedTree.fit(data);
    }

    /**
     * Adds the model's prediction columns in a new Dataset and leaves the input unchanged.
     */
    public static Dataset<Row> transform(GBTClassificationModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
