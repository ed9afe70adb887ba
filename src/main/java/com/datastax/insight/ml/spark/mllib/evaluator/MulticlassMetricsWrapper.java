/*
 * Computes multiclass metrics for a trained Spark model over labeled points and persists them.
 * Depending on the model type, each point becomes a (prediction, label) pair, and the pairs feed
 * Spark's MulticlassMetrics. Overall and label-frequency-weighted precision, recall, F-measure,
 * accuracy and rates are copied into a Metrics object, saved as JSON under the current flow id
 * through PersistService, and returned.
 */
package com.datastax.insight.ml.spark.mllib.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.RDDOperator;

import java.io.Serializable;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.classification.ClassificationModel;
import org.apache.spark.mllib.evaluation.MulticlassMetrics;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.model.DecisionTreeModel;
import org.apache.spark.mllib.tree.model.TreeEnsembleModel;
import org.apache.spark.mllib.util.Saveable;

import scala.Tuple2;

public class MulticlassMetricsWrapper implements RDDOperator {


    public Metrics evaluation(Saveable model, JavaRDD<LabeledPoint> data) {
        // Get evaluation metrics.
        JavaRDD<Tuple2<Object, Object>> scoreAndLabels = null;

        // Predictions must be class labels. A logistic regression model whose threshold was
        // cleared, as BinaryClassificationMetricsWrapper does, returns probabilities here, and
        // almost no prediction will equal its label.
        if (model instanceof ClassificationModel) {

            ClassificationModel realModel = (ClassificationModel)model;

            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>>
                    & Serializable) d ->
                    new Tuple2(realModel.predict(d.features()), d.label()));


        } else if (model instanceof DecisionTreeModel) {
            DecisionTreeModel realModel = (DecisionTreeModel)model;

            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>>
                    & Serializable) d ->
                    new Tuple2(realModel.predict(d.features()), d.label()));


        } else if (model instanceof TreeEnsembleModel) {

            TreeEnsembleModel realModel = (TreeEnsembleModel)model;

            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>>
                    & Serializable) d ->
                    new Tuple2(realModel.predict(d.features()), d.label()));

        } else {
            // A null model also reaches this branch, and getClass then throws
            // NullPointerException.
            String message = "["+model.getClass().getTypeName()+"] is not supported, currently supports: ClassificationModel, DecisionTreeModel, TreeEnsembleModel";
            throw new IllegalArgumentException(message);
        }

        Metrics metrics = new Metrics();
        // MulticlassMetrics expects (prediction, label) pairs in that order, and the lambdas above
        // build them that way.
        MulticlassMetrics multiclassMetrics = new MulticlassMetrics(scoreAndLabels.rdd());
        metrics.getIndicator().setPrecision(multiclassMetrics.precision());

        metrics.getIndicator().setRecall(multiclassMetrics.recall());

        metrics.getIndicator().setfMeasure(multiclassMetrics.fMeasure());

        // Overall statistics
        metrics.getIndicator().setAccuracy(multiclassMetrics.accuracy());

        // Weighted stats
        metrics.getIndicator().setWeightedPrecision(multiclassMetrics.weightedPrecision());

        metrics.getIndicator().setWeightedRecall(multiclassMetrics.weightedRecall());

        metrics.getIndicator().setWeightedFMeasure(multiclassMetrics.weightedFMeasure());

        // The weighted values average the per-label rates, with each label weighted by its share
        // of the true labels.
        metrics.getIndicator().setWeightedTruePositiveRate(multiclassMetrics.weightedTruePositiveRate());

        metrics.getIndicator().setWeightedFalsePositiveRate(multiclassMetrics.weightedFalsePositiveRate());

        // Same reflective DAO call as the binary wrapper. The parameter types must match
        // saveModelMetrics(Long, String).
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics", new String[]{Long.class.getTypeName(), String.class.getTypeName()}, new Object[]{PersistService.getFlowId(), JSON.toJSONString(metrics)});

        return metrics;

    }
}
