/*
 * Trains a multiclass logistic regression classifier with L-BFGS and produces (prediction, label)
 * pairs for evaluation. train sets the class count before run, so labels are expected to lie in 0
 * to numClasses-1. predict maps each LabeledPoint through the model lazily.
 */
package com.datastax.insight.ml.spark.mllib.regression;

import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.classification.LogisticRegressionModel;
import org.apache.spark.mllib.classification.LogisticRegressionWithLBFGS;
import org.apache.spark.mllib.regression.LabeledPoint;

import scala.Tuple2;

public class LogisticRegression implements RDDOperator {

    public static LogisticRegressionModel train(JavaRDD<LabeledPoint> data, int numClasses) {
        return new LogisticRegressionWithLBFGS().setNumClasses(numClasses).run(JavaRDD.toRDD(data));
    }

    public static JavaRDD<Tuple2<Object, Object>> predict(JavaRDD<LabeledPoint> data, LogisticRegressionModel model) {
        JavaRDD<Tuple2<Object, Object>> predictionAndLabels = data.map(new Function<LabeledPoint, Tuple2<Object, Object>>() {
            public Tuple2<Object, Object> predictPoint(LabeledPoint p) {
                // The prediction is a class index held as a double, for example 2.0 for the third
                // class.
                Double prediction = model.predict(p.features());
                return new Tuple2<Object, Object>(prediction, p.label());
            }

            @Override
            public Tuple2<Object, Object> call(LabeledPoint point) throws Exception {
                return predictPoint(point);
            }
        });
        return predictionAndLabels;
    }
}
