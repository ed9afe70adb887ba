/*
 * Turns a trained MLlib model and labelled data into regression error figures. Each public entry
 * point checks the model type, then maps predict over the data to build an RDD of (prediction,
 * true label) pairs. The shared private method runs Spark's RegressionMetrics on these pairs and
 * copies MSE, RMSE, MAE, R² and explained variance into a Metrics object. It then persists that
 * object as JSON for the current flow and returns it. Unsupported model types throw
 * IllegalArgumentException before any Spark job runs.
 */
package com.datastax.insight.ml.spark.mllib.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.RDDOperator;

import java.io.Serializable;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.classification.LogisticRegressionModel;
import org.apache.spark.mllib.evaluation.RegressionMetrics;
import org.apache.spark.mllib.regression.IsotonicRegressionModel;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.regression.RegressionModel;
import org.apache.spark.mllib.tree.model.DecisionTreeModel;
import org.apache.spark.mllib.tree.model.TreeEnsembleModel;
import org.apache.spark.mllib.util.Saveable;

import scala.Tuple2;
import scala.Tuple3;

public class RegressionMetricsWrapper implements RDDOperator {
    /**
     * Each tuple is read as (label, feature, third value): the model predicts from the second
     * element, the first is the label, and the third is ignored.
     */
    public Metrics evaluation4Isotonic(Saveable model, JavaRDD<Tuple3<Double, Double, Double>> data) {
        JavaRDD<Tuple2<Object, Object>> scoreAndLabels = null;
        if (model instanceof IsotonicRegressionModel) {
            IsotonicRegressionModel isotonicRegressionModel = (IsotonicRegressionModel) model;
            scoreAndLabels = data.map((Function<Tuple3<Double, Double, Double>, Tuple2<Object, Object>> & Serializable)
                                d -> {
                                // The lambda captures the cast model, so the model is serialized
                                // with each task sent to executors.
                                return new Tuple2<Object, Object>(isotonicRegressionModel.predict(d._2()), d._1());
                            });
            return evaluation(scoreAndLabels);
        } else {
            String message = "[" + model.getClass().getTypeName() + "] is not supported, currently supports: IsotonicRegressionModel";
            throw new IllegalArgumentException(message);
        }
    }
    public Metrics evaluation(Saveable model, JavaRDD<LabeledPoint> data) {
        JavaRDD<Tuple2<Object, Object>> scoreAndLabels = null;
        // Each branch casts to the matched type so that the lambda calls that type's predict.
        // LogisticRegressionModel gets its own check because it is a classification model, not a
        // RegressionModel.
        if (model instanceof LogisticRegressionModel) {
            LogisticRegressionModel realModel = (LogisticRegressionModel) model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable)
                                d -> {
                                return new Tuple2<Object, Object>(realModel.predict(d.features()), d.label());
                            });
        } else if (model instanceof RegressionModel) {
            RegressionModel realModel = (RegressionModel) model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable)
                                d -> {
                                return new Tuple2<Object, Object>(realModel.predict(d.features()), d.label());
                            });
        }
        else if (model instanceof DecisionTreeModel) {
            DecisionTreeModel realModel = (DecisionTreeModel) model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable)
                                d -> {
                                return new Tuple2<Object, Object>(realModel.predict(d.features()), d.label());
                            });
        } else if (model instanceof TreeEnsembleModel) {
            TreeEnsembleModel realModel = (TreeEnsembleModel) model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable)
                                d -> {
                                return new Tuple2<Object, Object>(realModel.predict(d.features()), d.label());
                            });
        }
        else {
            //MatrixFactorizationModel do not extends RegressionModel or ClassificationModel
            String message = "[" + model.getClass().getTypeName() + "] is not supported, currently supports: LogisticRegressionModel, RegressionModel, ClassificationModel, DecisionTreeModel, TreeEnsembleModel, IsotonicRegressionModel";
            throw new IllegalArgumentException(message);
        }
        // scoreAndLabels is set by whichever branch matched, because the remaining branch throws.
        return evaluation(scoreAndLabels);
    }

    /**
     * RegressionMetrics reads each pair as (prediction, observation). For example, predictions 3
     * and 5 against labels 2 and 5 give MSE (1 + 0) / 2 = 0.5, RMSE ≈ 0.71 and MAE 0.5.
     */
    private Metrics evaluation(JavaRDD<Tuple2<Object, Object>> scoreAndLabels) {
        // populate a metrics object
        Metrics metrics = new Metrics();
        // instantiate regression metrics to compare predicted and true labels
        RegressionMetrics regressionMetrics = new RegressionMetrics(
                scoreAndLabels.rdd());
        metrics.getIndicator().setMse(regressionMetrics.meanSquaredError());
        metrics.getIndicator().setRmse(regressionMetrics.rootMeanSquaredError());
        metrics.getIndicator().setMae(regressionMetrics.meanAbsoluteError());
        metrics.getIndicator().setR2(regressionMetrics.r2());
        metrics.getIndicator().setExplainedVariance(regressionMetrics.explainedVariance());
        // Calls saveModelMetrics by name with a Long flow id and the fastjson string, and the
        // listed type names must match that method's parameters.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO", "saveModelMetrics", new String[]{Long.class.getTypeName(), String.class.getTypeName()}, new Object[] {PersistService.getFlowId(), JSON.toJSONString(metrics)});
        return metrics;
    }
}
