/*
 * Configures, trains and applies Spark's gradient-boosted tree regressor. getOperator builds a
 * GBTRegressor from optional settings, and the long fit overload forwards the same arguments to
 * getOperator and trains on the rows. The short fit trains a regressor built beforehand, and
 * transform scores rows with a trained model. Nothing is stored between calls.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.GBTRegressionModel;
import org.apache.spark.ml.regression.GBTRegressor;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class GradientBoostedTreeRegressor implements DataSetOperator {
    /**
     * Numbers and flags are applied only when non-null and strings only when non-empty, so any
     * null argument keeps the GBTRegressor default. For example, passing maxIterations 50 and seed
     * 7 with all else null changes only those two settings.
     */
    public static GBTRegressor getOperator(
            String labelCol,
            String featuresCol,
            Integer maxIterations,
            Integer maxDepth,
            Integer maxBins,
            Integer minInstancesPerNode,
            Double minInfoGain,
            Integer maxMemoryInMB,
            Boolean cacheNodeIds,
            Integer checkpointInterval,
            String impurity,
            Double subsamplingRate,
            Long seed,
            Double stepSize,
            String lossType) {

        GBTRegressor regressor = new GBTRegressor();
        if (!Strings.isNullOrEmpty(labelCol)) {
            regressor.setLabelCol(labelCol);
        }
        if (!Strings.isNullOrEmpty(featuresCol)) {
            regressor.setFeaturesCol(featuresCol);
        }
        if (maxIterations != null) {
            regressor.setMaxIter(maxIterations);
        }
        if (maxDepth != null) {
            regressor.setMaxDepth(maxDepth);
        }
        if (maxBins != null) {
            regressor.setMaxBins(maxBins);
        }
        if (minInstancesPerNode != null) {
            regressor.setMinInstancesPerNode(minInstancesPerNode);
        }
        if (minInfoGain != null) {
            regressor.setMinInfoGain(minInfoGain);
        }
        if (maxMemoryInMB != null) {
            regressor.setMaxMemoryInMB(maxMemoryInMB);
        }
        if (cacheNodeIds != null) {
            regressor.setCacheNodeIds(cacheNodeIds);
        }
        if (checkpointInterval != null) {
            regressor.setCheckpointInterval(checkpointInterval);
        }
        // impurity and lossType are passed as text, so Spark checks whether they are valid, not
        // this code.
        if (!Strings.isNullOrEmpty(impurity)) {
            regressor.setImpurity(impurity);
        }
        if (subsamplingRate != null) {
            regressor.setSubsamplingRate(subsamplingRate);
        }
        if (seed != null) {
            regressor.setSeed(seed);
        }
        if (stepSize != null) {
            regressor.setStepSize(stepSize);
        }

        if (!Strings.isNullOrEmpty(lossType)) {
            regressor.setLossType(lossType);
        }

        return regressor;
    }

    /**
     * The rows come first, then the settings in getOperator's order. Configuration and training
     * happen in one call, and only the trained model is returned, so the estimator itself is not
     * kept.
     */
    public static GBTRegressionModel fit(
            Dataset<Row> data,
            String labelCol,
            String featuresCol,
            Integer maxIterations,
            Integer maxDepth,
            Integer maxBins,
            Integer minInstancesPerNode,
            Double minInfoGain,
            Integer maxMemoryInMB,
            Boolean cacheNodeIds,
            Integer checkpointInterval,
            String impurity,
            Double subsamplingRate,
            Long seed,
            Double stepSize,
            String lossType) {

        GBTRegressor regressor = getOperator(labelCol, featuresCol, maxIterations, maxDepth, maxBins,
                minInstancesPerNode, minInfoGain, maxMemoryInMB, cacheNodeIds, checkpointInterval, impurity,
                subsamplingRate, seed, stepSize, lossType);

        return regressor.fit(data);
    }

    /**
     * Trains a regressor configured beforehand, for example one from getOperator.
     */
    public static GBTRegressionModel fit(GBTRegressor regressor, Dataset<Row> data) {

        return regressor.fit(data);
    }

    /**
     * Returns a new dataset with the model's prediction column added to the given rows.
     */
    public static Dataset<Row> transform(GBTRegressionModel model, Dataset<Row> data) {

        return model.transform(data);
    }
}
