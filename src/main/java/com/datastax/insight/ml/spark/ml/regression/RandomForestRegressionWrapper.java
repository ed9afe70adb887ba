/*
 * Builds, trains and applies a Spark ML random forest regressor from optional, nullable settings.
 * getOperator creates a new RandomForestRegressor and applies only the settings given; a null
 * boxed value or a null or empty string leaves Spark's default in place. The first fit passes its
 * settings through getOperator and then trains on the dataset. The second fit trains a regressor
 * the caller built. transform adds predictions to a dataset using a trained model. Each call
 * builds a new regressor, so no state is shared between calls.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.RandomForestRegressionModel;
import org.apache.spark.ml.regression.RandomForestRegressor;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class RandomForestRegressionWrapper implements DataSetOperator {


    /**
     * Boxed types let callers leave any setting out, e.g. passing only numTrees=50 gives a forest
     * of 50 trees with every other parameter at Spark's default.
     */
    public static RandomForestRegressor getOperator( String labelCol
            , String featuresCol
            , Integer maxDepth
            , Integer maxBins
            , Integer minInstancesPerNode
            , Double minInfoGain
            , Integer maxMemoryInMB
            , Boolean cacheNodeIds
            , Integer checkpointInterval
            , String impurity
            , Double subsamplingRate
            , Integer numTrees

            , String featureSubsetStrategy
    ){
        RandomForestRegressor regressor = new RandomForestRegressor();
        // An empty label name is treated like a missing one, so the regressor keeps Spark's
        // default label column instead of taking a blank name.
        if(! Strings.isNullOrEmpty(labelCol)) {
            regressor.setLabelCol(labelCol);
        }
        if( ! Strings.isNullOrEmpty(featuresCol)){
            regressor.setFeaturesCol(featuresCol);
        }
        // A null check is needed before each setter because unboxing a null Integer into Spark's
        // primitive setter would throw a NullPointerException.
        if(maxDepth != null)
            regressor.setMaxDepth(maxDepth);
        if(maxBins != null)
            regressor.setMaxBins(maxBins);
        if(minInstancesPerNode != null)
            regressor.setMinInstancesPerNode(minInstancesPerNode);
        if(minInfoGain != null)
            regressor.setMinInfoGain(minInfoGain);
        if(maxMemoryInMB != null)
            regressor.setMaxMemoryInMB(maxMemoryInMB);
        if(cacheNodeIds != null)
            regressor.setCacheNodeIds(cacheNodeIds);
        if(checkpointInterval != null)
            regressor.setCheckpointInterval(checkpointInterval);
        if(! Strings.isNullOrEmpty(impurity))
            regressor.setImpurity(impurity);
        if(subsamplingRate != null)
            regressor.setSubsamplingRate(subsamplingRate);

        if(numTrees != null)
            regressor.setNumTrees(numTrees);
        if(! Strings.isNullOrEmpty(featureSubsetStrategy))
            regressor.setFeatureSubsetStrategy(featureSubsetStrategy);

        return regressor;
    }

    /**
     * Argument order must match getOperator's order exactly, since several neighbouring parameters
     * share the same type and a swap would still compile.
     */
    public static RandomForestRegressionModel fit(Dataset<Row> data
            , String labelCol
            , String featuresCol
            , Integer maxDepth
            , Integer maxBins
            , Integer minInstancesPerNode
            , Double minInfoGain
            , Integer maxMemoryInMB
            , Boolean cacheNodeIds
            , Integer checkpointInterval
            , String impurity
            , Double subsamplingRate
            , Integer numTrees
            , String featureSubsetStrategy){
        RandomForestRegressor regressor = getOperator(labelCol, featuresCol, maxDepth, maxBins, minInstancesPerNode, minInfoGain, maxMemoryInMB, cacheNodeIds, checkpointInterval, impurity, subsamplingRate,numTrees, featureSubsetStrategy);

        // Training runs here and needs data to contain the label and feature columns configured
        // above.
        return regressor.fit(data);
    }

    /**
     * Lets a caller adjust a regressor from getOperator before training it.
     */
    public static RandomForestRegressionModel fit(RandomForestRegressor regressor, Dataset<Row> data){
        return regressor.fit(data);
    }

    /**
     * Returns a new dataset with the model's prediction column added; the test rows must have the
     * same feature column the model was trained on.
     */
    public static Dataset<Row> transform( RandomForestRegressionModel model, Dataset<Row> test){
        return model.transform(test);
    }

}
