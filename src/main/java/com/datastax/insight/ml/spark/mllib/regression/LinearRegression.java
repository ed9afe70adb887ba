/*
 * Trains a linear model with stochastic gradient descent and pairs each point's prediction with
 * its label. train passes the RDD to LinearRegressionWithSGD with the given iteration count and
 * step size. predict maps every LabeledPoint through the model lazily, so nothing is computed
 * until the returned RDD is acted on.
 */
package com.datastax.insight.ml.spark.mllib.regression;

import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.regression.LinearRegressionModel;
import org.apache.spark.mllib.regression.LinearRegressionWithSGD;

import scala.Tuple2;

/**
 * y = ax +b的形式
 *
 */
public class LinearRegression implements RDDOperator {


    /**
     * training
     * @param data
     * @param numIterations
     * @param stepSize
     * @return model
     */
    public static LinearRegressionModel train(JavaRDD<LabeledPoint> data, int numIterations, double stepSize) {
        return LinearRegressionWithSGD.train(JavaRDD.toRDD(data), numIterations, stepSize);
    }

    /**
     * prediction
     * @param data
     * @param model
     * @return
     */
    public static JavaRDD<Tuple2<Double, Double>> predict(JavaRDD<LabeledPoint> data, LinearRegressionModel model) {
        // The anonymous Function captures model, so the model travels with each task to the
        // executors; a static method leaves no outer instance to drag along.
        JavaRDD<Tuple2<Double, Double>> valuesAndPreds = data.map(new Function<LabeledPoint, Tuple2<Double, Double>>() {
            public Tuple2<Double, Double> predictPoint(LabeledPoint point) {
                double prediction = model.predict(point.features());
                return new Tuple2<Double, Double>(prediction, point.label());
            }

            @Override
            public Tuple2<Double, Double> call(LabeledPoint point) throws Exception {
                // Delegates to predictPoint, which yields prediction first and label second.
                return predictPoint(point);
            }
        });

        return valuesAndPreds;
    }

}
