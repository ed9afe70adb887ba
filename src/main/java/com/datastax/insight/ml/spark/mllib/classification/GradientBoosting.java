/*
 * Trains Spark gradient-boosted tree models and pairs each model prediction with the true label.
 * The classifier and regressor entry points differ only in the strategy name they pass to train.
 * train starts from Spark's default boosting strategy for that name, overrides the iteration
 * count, class count and tree depth, and treats every feature as continuous.
 */
package com.datastax.insight.ml.spark.mllib.classification;

import com.datastax.insight.spec.RDDOperator;

import java.util.HashMap;
import java.util.Map;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.GradientBoostedTrees;
import org.apache.spark.mllib.tree.configuration.BoostingStrategy;
import org.apache.spark.mllib.tree.model.GradientBoostedTreesModel;

import scala.Tuple2;

/**
 * GradientBoosting
 *
 */
public class GradientBoosting implements RDDOperator {
    /**
     * @param data
     * @param numIterations
     * @param numClasses
     * @param maxDepth
     * @return GradientBoosted Classification Mode
    */
    public static GradientBoostedTreesModel trainClassifier(JavaRDD<LabeledPoint> data,
                                                          int numIterations, int numClasses, int maxDepth){
        // Boosting in classification mode accepts only numClasses equal to 2; Spark's strategy
        // validation rejects other values.
        return train(data, "Classification", numIterations, numClasses, maxDepth);
    }

    /**
     * @param data
     * @param numIterations
     * @param numClasses
     * @param maxDepth
     * @return GradientBoosted Regression Mode
     */
    public static GradientBoostedTreesModel trainRegressor(JavaRDD<LabeledPoint> data,
                                                           int numIterations, int numClasses, int maxDepth) {
        // numClasses is still written into the tree strategy, even in regression mode.
        return train(data, "Regression", numIterations, numClasses, maxDepth);
    }

    /**
     * @param data
     * @param defaultParams  "Classification"/"Regression"
     * @param numIterations
     * @param numClasses  When it comes to classification tasks
     * @param maxDepth
     * @return GradientBoosted Model
     */
    public static GradientBoostedTreesModel train(JavaRDD<LabeledPoint> data,
                      String defaultParams, int numIterations, int numClasses, int maxDepth){
        // Spark accepts only "Classification" or "Regression" here and throws
        // IllegalArgumentException for any other name.
        BoostingStrategy boostingStrategy = BoostingStrategy.defaultParams(defaultParams);
        boostingStrategy.setNumIterations(numIterations);
        // getTreeStrategy and treeStrategy return the same tree Strategy object, so these setters
        // and the one below all change the strategy that training uses.
        boostingStrategy.getTreeStrategy().setNumClasses(numClasses);
        boostingStrategy.getTreeStrategy().setMaxDepth(maxDepth);
        // An empty categorical map makes every feature continuous. A feature holding category
        // codes would be split as if it were numeric.
        Map<Integer, Integer> categoricalFeaturesInfo = new HashMap<Integer, Integer>();
        boostingStrategy.treeStrategy().setCategoricalFeaturesInfo(categoricalFeaturesInfo);


        return GradientBoostedTrees.train(data, boostingStrategy);
    }

    /**
     * The returned pairs are (prediction, label) and are computed lazily. The captured model is
     * serialized into each task.
     */
    public static JavaPairRDD<Double, Double>  predict(JavaRDD<LabeledPoint> data,
                                           GradientBoostedTreesModel model){
        // Pair each prediction with its label
        JavaPairRDD<Double, Double> predictionAndLabel =
                data.mapToPair(new PairFunction<LabeledPoint, Double, Double>() {
                    // Kept as a named method so call stays a one-line delegation.
                    public Tuple2<Double, Double> predictPoint(LabeledPoint p){
                        return new Tuple2<Double, Double>(model.predict(p.features()), p.label());
                    }

                    @Override
                    public Tuple2<Double, Double> call(LabeledPoint o) throws Exception {
                        return this.predictPoint(o);
                    }
                });
        return predictionAndLabel;
    }


}
