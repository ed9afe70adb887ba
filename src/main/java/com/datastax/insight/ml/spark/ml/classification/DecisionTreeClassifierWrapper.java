/*
 * Builds and runs Spark ML decision tree classifiers from nullable parameters. getOperator creates
 * a DecisionTreeClassifier and sets only the parameters that were supplied. A null argument, or an
 * empty string for a column or impurity name, leaves Spark's default in place. The first fit
 * combines getOperator with training in one call, the second trains an estimator the caller has
 * already configured, and transform applies a trained model to new rows. All methods are static,
 * and no state is kept between calls.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.DecisionTreeClassificationModel;
import org.apache.spark.ml.classification.DecisionTreeClassifier;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class DecisionTreeClassifierWrapper implements DataSetOperator {


    /**
     * Boxed types let callers pass null to mean 'not set'. Spark validates each value when it is
     * set, so an out-of-range value, such as a negative maxDepth, throws here rather than at
     * training time.
     */
    public static DecisionTreeClassifier getOperator(String labelCol, String featuresCol,
                                                     Integer maxDepth, Integer maxBins,
                                                     Integer minInstancesPerNode, Double minInfoGain,
                                                     Integer maxMemoryInMB, Boolean cacheNodeIds,
                                                      Integer checkpointInterval, String impurity) {
        DecisionTreeClassifier decisionTreeClassifier = new DecisionTreeClassifier();
        // isNullOrEmpty treats both null and "" as absent, so a blank column name keeps Spark's
        // default column name instead of naming an empty column.
        if(!Strings.isNullOrEmpty(labelCol)){
            decisionTreeClassifier.setLabelCol(labelCol);
        }
        if(!Strings.isNullOrEmpty(featuresCol)){
            decisionTreeClassifier.setFeaturesCol(featuresCol);
        }
        if(maxDepth!=null){
            decisionTreeClassifier.setMaxDepth(maxDepth);
        }
        if(maxBins!=null){
            decisionTreeClassifier.setMaxBins(maxBins);
        }
        if(minInstancesPerNode!=null){
            decisionTreeClassifier.setMinInstancesPerNode(minInstancesPerNode);
        }
        if(minInfoGain!=null){
            decisionTreeClassifier.setMinInfoGain(minInfoGain);
        }
        if(maxMemoryInMB!=null){
            decisionTreeClassifier.setMaxMemoryInMB(maxMemoryInMB);
        }
        if(cacheNodeIds!=null){
            decisionTreeClassifier.setCacheNodeIds(cacheNodeIds);
        }
        if(checkpointInterval!=null){
            decisionTreeClassifier.setCheckpointInterval(checkpointInterval);
        }
        // Impurity is passed through as text. Spark accepts only the classification measures it
        // supports and rejects any other value when it is set.
        if(!Strings.isNullOrEmpty(impurity)){
            decisionTreeClassifier.setImpurity(impurity);
        }
        return decisionTreeClassifier;
    }

    /**
     * Builds a new estimator through getOperator on every call and trains it at once, so the
     * estimator itself is not returned and cannot be reused. Example: fit(df, "y", null, 5, ...)
     * trains on column y with maxDepth 5 and the default features column.
     */
    public static DecisionTreeClassificationModel fit(Dataset<Row> dataset, String labelCol, String featuresCol,
                                                      Integer maxDepth, Integer maxBins,
                                                      Integer minInstancesPerNode, Double minInfoGain,
                                                      Integer maxMemoryInMB, Boolean cacheNodeIds,
                                                      Integer checkpointInterval, String impurity) {
        DecisionTreeClassifier decisionTreeClassifier = getOperator(labelCol,featuresCol,maxDepth,maxBins,minInstancesPerNode,minInfoGain,maxMemoryInMB,cacheNodeIds,checkpointInterval,impurity);
        return decisionTreeClassifier.fit(dataset);
    }

    /**
     * Use this overload when the estimator comes from getOperator and was adjusted further, or
     * when one estimator is fitted on several datasets.
     */
    public static DecisionTreeClassificationModel fit(DecisionTreeClassifier decisionTreeClassifier, Dataset<Row> data) {
        return decisionTreeClassifier.fit(data);
    }

    /**
     * Returns a new Dataset with the model's output columns appended. The input Dataset is left as
     * it is, and Spark evaluates the result lazily.
     */
    public static Dataset<Row> transform(DecisionTreeClassificationModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
