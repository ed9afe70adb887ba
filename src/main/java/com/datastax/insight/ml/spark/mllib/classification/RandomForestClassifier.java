/*
 * Trains a Spark random forest classifier and evaluates it on labeled points. The shorter train
 * overload fixes impurity to "gini" and forwards to the full overload, which treats every feature
 * as continuous. predict builds (prediction, label) pairs, prints them all, computes and prints
 * the share of mismatches, and returns the pairs. Both outputs are wrapped in the "predict"
 * markers of a shared static logger.
 */
package com.datastax.insight.ml.spark.mllib.classification;

import com.datastax.insight.core.util.LogUtil;
import com.datastax.insight.spec.RDDOperator;

import java.util.HashMap;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.RandomForest;
import org.apache.spark.mllib.tree.model.RandomForestModel;

import scala.Tuple2;

/**
 * RandomForestClassifier
 *
 */
public class RandomForestClassifier implements RDDOperator {

    public static RandomForestModel train(JavaRDD<LabeledPoint> data,
                                          int numClasses, int numTrees, String featureSubsetStrategy, int maxDepth,
                                          int maxBins, int seed){

        // Gini impurity is the default. Spark also accepts "entropy" through the full overload.
        return train(data, numClasses, numTrees, featureSubsetStrategy,
                "gini", maxDepth, maxBins, seed);
    }

    /**
     * @param data
     * @param numClasses
     * @param numTrees
     * @param featureSubsetStrategy
     * @param impurity
     * @param maxDepth
     * @param maxBins
     * @param seed
     * @return RandomForest Model
     */
    public static RandomForestModel train(JavaRDD<LabeledPoint> data,
                                   int numClasses, int numTrees, String featureSubsetStrategy, String impurity, int maxDepth,
                                   int maxBins, int seed){

        // No features are declared categorical, so all of them are split as continuous values.
        HashMap<Integer, Integer> categoricalFeaturesInfo = new HashMap<Integer, Integer>();

        // featureSubsetStrategy takes Spark's names such as "auto", "all", "sqrt", "log2" or
        // "onethird". The seed makes the bootstrap sampling and feature choice repeatable.
        return RandomForest.trainClassifier(data, numClasses, categoricalFeaturesInfo,
                numTrees, featureSubsetStrategy, impurity, maxDepth, maxBins, seed);
    }

    /**
     * @param data
     * @param model
     * @return predict results
     */
    public static JavaPairRDD<Double, Double> predict(JavaRDD<LabeledPoint> data,
                                                      RandomForestModel model){

        // Evaluate model on test instances and compute test error
        JavaPairRDD<Double, Double> predictionAndLabel =
                data.mapToPair(new PairFunction<LabeledPoint, Double, Double>() {
                    public Tuple2<Double, Double> predictPoint(LabeledPoint p){
                        return new Tuple2<Double, Double>(model.predict(p.features()), p.label());
                    }

                    @Override
                    public Tuple2<Double, Double> call(LabeledPoint o) throws Exception {
                        return  this.predictPoint(o);
                    }
                });
        // The pair RDD is not cached, so this collect, the error count below and data.count each
        // run the data through a separate Spark job, and the first two each recompute the
        // predictions.
        printPredictions(predictionAndLabel);

        // The leading 1.0 makes the division floating point: 3 mismatches out of 100 points gives
        // 3.0 / 100 = 0.03. Empty data gives 0.0 / 0, which is NaN.
        Double testErr =
                1.0 * predictionAndLabel.filter(
                        new Function<Tuple2<Double, Double>, Boolean>() {
                            public Boolean isError(Tuple2<Double, Double> pl){
                                // Boxed Double equality counts a prediction as correct only on an
                                // exact value match with the label.
                                return !pl._1().equals(pl._2());
                            }

                            @Override
                            public Boolean call(Tuple2<Double, Double> o) throws Exception {
                                return this.isError(o);
                            }
                        }).count() / data.count();
        logger.logUserOutputStart("predict");
        System.out.println("Test Error: " + testErr);
        logger.logUserOutputEnd("predict");
        return predictionAndLabel;
    }

    /**
     * A single static logger is shared by every call and supplies the start and end markers around
     * user-visible output.
     */
    private static LogUtil logger = new LogUtil(RandomForestClassifier.class);

    private static void printPredictions(JavaPairRDD<Double, Double> predictionAndLabel){
        // Every pair is brought into driver memory, so output size grows with the input data.
        List<Tuple2<Double, Double>> list = predictionAndLabel.collect();
        logger.logUserOutputStart("predict");
        for (Tuple2<Double, Double> tuple2 : list){
            System.out.println(tuple2.toString());
        }
        logger.logUserOutputEnd("predict");
    }


}
