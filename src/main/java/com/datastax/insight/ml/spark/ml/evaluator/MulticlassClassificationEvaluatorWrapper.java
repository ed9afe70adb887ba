/*
 * Scores a multiclass classifier: the transformer runs once over the test data, and one
 * MulticlassClassificationEvaluator is switched in turn to F1, weighted precision, weighted recall
 * and accuracy. Each result goes into a Metrics object, which is saved as JSON for the current
 * flow and returned. getOperator and the two-argument evaluate only build or run an evaluator, for
 * callers that handle these steps themselves.
 */
package com.datastax.insight.ml.spark.ml.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.evaluation.MulticlassClassificationEvaluator;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class MulticlassClassificationEvaluatorWrapper implements DataSetOperator {

    /**
     * Null or empty names keep the evaluator's default label and prediction columns.
     */
    public static MulticlassClassificationEvaluator getOperator(String labelCol, String predictionCol) {
        MulticlassClassificationEvaluator evaluator = new MulticlassClassificationEvaluator();
        if (labelCol!= null && labelCol.length() > 0) {
            evaluator.setLabelCol(labelCol);
        }
        if (predictionCol!= null && predictionCol.length() > 0) {
            evaluator.setPredictionCol(predictionCol);
        }
        return evaluator;
    }

    public static double evaluate(MulticlassClassificationEvaluator evaluator, Dataset<Row> predictions) {
        return evaluator.evaluate(predictions);
    }

    public static Metrics evaluate(Transformer transformer, Dataset<Row> testData, String labelCol, String predictionCol) {

        MulticlassClassificationEvaluator evaluator = new MulticlassClassificationEvaluator();
        if (labelCol!= null && labelCol.length() > 0) {
            evaluator.setLabelCol(labelCol);
        }
        if (predictionCol!= null && predictionCol.length() > 0) {
            evaluator.setPredictionCol(predictionCol);
        }

        Dataset<Row> preditions = transformer.transform(testData);

        Metrics metrics = new Metrics();

        // Each metric name must be set right before its evaluate call because the evaluator keeps
        // only the latest one; every call scans the predictions again.
        evaluator.setMetricName("f1");
        double f1 = evaluator.evaluate(preditions);
        metrics.getIndicator().setF1(f1);

        evaluator.setMetricName("weightedPrecision");
        double weightedPrecision = evaluator.evaluate(preditions);
        metrics.getIndicator().setWeightedPrecision(weightedPrecision);

        evaluator.setMetricName("weightedRecall");
        double weightedRecall = evaluator.evaluate(preditions);
        metrics.getIndicator().setWeightedRecall(weightedRecall);

        evaluator.setMetricName("accuracy");
        double accuracy = evaluator.evaluate(preditions);
        metrics.getIndicator().setAccuracy(accuracy);

        // Saved through the named DAO method, with a Long flow id first and the JSON text second,
        // matching the parameter type names.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics",
                new String [] {Long.class.getTypeName(), String.class.getTypeName()},
                new Object[] {PersistService.getFlowId(), JSON.toJSONString(metrics)});

        return metrics;
    }

}
