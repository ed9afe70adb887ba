/*
 * Configures, trains and applies Spark's decision tree regressor. getOperator turns optional
 * settings into a DecisionTreeRegressor, and the long fit overload hands the same arguments to
 * getOperator and trains on the rows. The short fit trains a regressor built beforehand, and
 * transform adds predictions with a trained model.
 */
package com.datastax.insight.ml.spark.ml.regression;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.regression.DecisionTreeRegressionModel;
import org.apache.spark.ml.regression.DecisionTreeRegressor;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class DecisionTreeRegressionWrapper implements DataSetOperator {
    /**
     * Every argument is optional: a null number or flag, or a null or empty string, leaves that
     * setting at the regressor's default. Passing only maxDepth 5 changes the depth and nothing
     * else.
     */
    public static DecisionTreeRegressor getOperator(
            String labelCol,
            String featuresCol,
            Integer maxDepth,
            Integer maxBins,
            Integer minInstancesPerNode,
            Double minInfoGain,
            Integer maxMemoryInMB,
            Boolean cacheNodeIds,
            Integer checkpointInterval,
            String impurity,
            String varianceCol) {

        DecisionTreeRegressor regressor = new DecisionTreeRegressor(   );
        if (!Strings.isNullOrEmpty(labelCol)) {
            regressor.setLabelCol(labelCol);
        }
        if (!Strings.isNullOrEmpty(featuresCol)) {
            regressor.setFeaturesCol(featuresCol);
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
        if (!Strings.isNullOrEmpty(impurity)) {
            regressor.setImpurity(impurity);
        }
        if (!Strings.isNullOrEmpty(varianceCol)) {
            regressor.setVarianceCol(varianceCol);
        }

        return regressor;
    }


    /**
     * Takes the same settings in the same order as getOperator, with the training rows first, and
     * builds and trains in one call.
     */
    public static DecisionTreeRegressionModel fit(
            Dataset<Row> data,
            String labelCol,
            String featuresCol,
            Integer maxDepth,
            Integer maxBins,
            Integer minInstancesPerNode,
            Double minInfoGain,
            Integer maxMemoryInMB,
            Boolean cacheNodeIds,
            Integer checkpointInterval,
            String impurity,
            String varianceCol
    ) {

        DecisionTreeRegressor regressor = getOperator(labelCol, featuresCol, maxDepth, maxBins, minInstancesPerNode,
                minInfoGain, maxMemoryInMB, cacheNodeIds, checkpointInterval, impurity, varianceCol);

        return regressor.fit(data);
    }

    /**
     * Trains a regressor configured beforehand, for example one returned by getOperator.
     */
    public static DecisionTreeRegressionModel fit(DecisionTreeRegressor regressor, Dataset<Row> data) {

        return regressor.fit(data);
    }

    /**
     * Applies a trained model to new rows. The result is a new dataset with the model's prediction
     * column added, and the input dataset is left as is.
     */
    public static Dataset<Row> transform(DecisionTreeRegressionModel model, Dataset<Row> data) {

        return model.transform(data);
    }
}
