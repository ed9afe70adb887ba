/*
 * Scores a regression model on test data. The label column is cast to double, the transformer runs
 * once, and one RegressionEvaluator is switched between RMSE, MSE, R2 and MAE to fill a Metrics
 * object, which is saved as JSON for the current flow and returned. getOperator and the
 * two-argument evaluate are thin helpers for building and running an evaluator directly.
 */
package com.datastax.insight.ml.spark.ml.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.evaluation.RegressionEvaluator;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * 回归模型效果评估
 */
public class RegressionEvaluatorWrapper implements DataSetOperator {

    /**
     * Null or empty names leave the evaluator's default columns unchanged.
     */
    public static RegressionEvaluator getOperator(String labelCol, String predictionCol) {
        RegressionEvaluator evaluator = new RegressionEvaluator();
        if (labelCol!= null && labelCol.length() > 0) {
            evaluator.setLabelCol(labelCol);
        }
        if (predictionCol!= null && predictionCol.length() > 0) {
            evaluator.setPredictionCol(predictionCol);
        }
        return evaluator;
    }

    public static double evaluate(RegressionEvaluator evaluator, Dataset<Row> predictions) {
        return evaluator.evaluate(predictions);
    }

    public static Metrics evaluate(Transformer transformer, Dataset<Row> testData, String labelCol, String predictionCol) {
        RegressionEvaluator evaluator = new RegressionEvaluator();
        if (labelCol!= null && labelCol.length() > 0) {
            evaluator.setLabelCol(labelCol);
        }
        if (predictionCol!= null && predictionCol.length() > 0) {
            evaluator.setPredictionCol(predictionCol);
        }

        // The cast happens before transform, so an integer or string label reaches both the model
        // and the evaluator as a double; with no label name given, the test data is passed on
        // unchanged.
        if (!Strings.isNullOrEmpty(labelCol)) {
            testData = testData.withColumn(labelCol, testData.col(labelCol).cast("double"));
        }

        Dataset<Row> preditions = transformer.transform(testData);

        Metrics metrics = new Metrics();

        // The evaluator holds one metric name at a time, so each name is set just before its own
        // evaluate pass over the predictions.
        evaluator.setMetricName("rmse");
        double rmse = evaluator.evaluate(preditions);
        metrics.getIndicator().setRmse(rmse);

        evaluator.setMetricName("mse");
        double mse = evaluator.evaluate(preditions);
        metrics.getIndicator().setMse(mse);

        evaluator.setMetricName("r2");
        double r2 = evaluator.evaluate(preditions);
        metrics.getIndicator().setR2(r2);

        evaluator.setMetricName("mae");
        double mae = evaluator.evaluate(preditions);
        metrics.getIndicator().setMae(mae);

        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics",
                new String [] {Long.class.getTypeName(), String.class.getTypeName()},
                new Object[] {PersistService.getFlowId(), JSON.toJSONString(metrics)});

        return metrics;
    }
}
