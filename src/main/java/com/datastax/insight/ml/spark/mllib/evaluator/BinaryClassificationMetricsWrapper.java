/*
 * Computes binary-classification quality for a trained Spark model over labeled points and
 * persists the result. The model type picks how each point becomes a (score, label) pair. Spark's
 * BinaryClassificationMetrics then yields the areas under the PR and ROC curves and the curve
 * points. These are stored in a Metrics object, serialized to JSON with fastjson, and saved
 * through PersistService under the current flow id before being returned.
 */
package com.datastax.insight.ml.spark.mllib.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.CurvePoint;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.RDDOperator;

import java.io.Serializable;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.classification.ClassificationModel;
import org.apache.spark.mllib.classification.LogisticRegressionModel;
import org.apache.spark.mllib.evaluation.BinaryClassificationMetrics;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.model.DecisionTreeModel;
import org.apache.spark.mllib.tree.model.TreeEnsembleModel;
import org.apache.spark.mllib.util.Saveable;

import scala.Tuple2;

public class BinaryClassificationMetricsWrapper implements RDDOperator {

    public Metrics evaluation(Saveable model, JavaRDD<LabeledPoint> data){
        Metrics metrics = new Metrics();

        JavaRDD<Tuple2<Object, Object>> scoreAndLabels = null;
        // This check must come before ClassificationModel, because a logistic regression model is
        // also a ClassificationModel and would otherwise give hard 0/1 labels instead of scores.
        if (model instanceof LogisticRegressionModel) {
            LogisticRegressionModel logisticRegressionModel = (LogisticRegressionModel)model;
            // Clearing the threshold makes predict return probabilities, so the curves get many
            // thresholds. The change stays on the passed-in model, so its later predict calls also
            // return probabilities.
            logisticRegressionModel.clearThreshold();
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable) d -> {
                Double score = logisticRegressionModel.predict(d.features());
                return new Tuple2(score, d.label());
            });

        } else if (model instanceof ClassificationModel) {
            // Other classification models give class labels as scores, so the ROC and PR curves
            // have only a few points.
            ClassificationModel classificationModel = (ClassificationModel)model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable) d -> {
                Double score = classificationModel.predict(d.features());
                return new Tuple2(score, d.label());
            });

        }  else if (model instanceof DecisionTreeModel) {
            DecisionTreeModel decisionTreeModel = (DecisionTreeModel)model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable) d -> {
                Double score = decisionTreeModel.predict(d.features());
                return new Tuple2(score, d.label());
            });

        } else if (model instanceof TreeEnsembleModel) {
            TreeEnsembleModel treeEnsembleModel = (TreeEnsembleModel)model;
            scoreAndLabels = data.map((Function<LabeledPoint, Tuple2<Object, Object>> & Serializable) d -> {
                Double score = treeEnsembleModel.predict(d.features());
                return new Tuple2(score, d.label());
            });

        } else {
            // A null model passes no instanceof test and reaches this branch, where getClass
            // throws NullPointerException rather than the message below.
            String message = "["+model.getClass().getTypeName()
                    +"] is not supported, currently supports: LogisticRegressionModel, ClassificationModel, DecisionTreeModel, TreeEnsembleModel";
                throw new IllegalArgumentException(message);
        }

        // Get evaluation metrics.
        BinaryClassificationMetrics metricsBin =
                new BinaryClassificationMetrics(scoreAndLabels.rdd());

        // Each area call runs Spark work over the score/label pairs.
        metrics.getIndicator().setAreaUnderPR(metricsBin.areaUnderPR());
        metrics.getIndicator().setAreaUnderROC(metricsBin.areaUnderROC());

        //ROC Curve
        List<CurvePoint> roc = metricsBin.roc().toJavaRDD()
                .map((Function<Tuple2<Object, Object>, CurvePoint> & Serializable) r ->
                        new CurvePoint(Double.parseDouble(r._1().toString()),
                                Double.parseDouble(r._2().toString()))).collect();

        // Each ROC point is (false positive rate, true positive rate). The Scala tuple elements
        // arrive as Object, so they are converted through toString and parseDouble, and the whole
        // curve is collected to the driver.
        metrics.setRoc(roc);

        //PR Curve
        List<CurvePoint> pr = metricsBin.pr().toJavaRDD()
                .map((Function<Tuple2<Object, Object>, CurvePoint> & Serializable) r ->
                        new CurvePoint(Double.parseDouble(r._1().toString()),
                        Double.parseDouble(r._2().toString()))).collect();

        // Each PR point is (recall, precision).
        metrics.setPr(pr);

        // The DAO class and method are named by string, with parameter types Long and String
        // matching the flow id and the JSON text, so a change to that method's signature breaks
        // this call only at run time.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics", new String[]{Long.class.getTypeName(), String.class.getTypeName()}, new Object[]{PersistService.getFlowId(), JSON.toJSONString(metrics)});


        return metrics;
    }
}
