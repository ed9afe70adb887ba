/*
 * Scores Spark ML models on binary classification test data and returns a Metrics object.
 * getOperator and the two-argument evaluate only build or run a BinaryClassificationEvaluator. The
 * transformer-taking evaluate methods transform the test data once and reuse one evaluator,
 * switching its metric name between ROC area and PR area. For a logistic regression model that
 * still holds a training summary, they then overwrite the ROC area and attach curves from that
 * summary. The threshold variant also counts a confusion matrix, derives precision, recall and F1,
 * and leaves the curves to addCurveMetrics; both variants save the metrics as JSON against the
 * current flow id before returning them.
 */
package com.datastax.insight.ml.spark.ml.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.ConfusionMatrix;
import com.datastax.insight.core.entity.CurvePoint;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.entity.StatisticD;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.spark.ml.PipelineModel;
import org.apache.spark.ml.PredictionModel;
import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.classification.BinaryLogisticRegressionSummary;
import org.apache.spark.ml.classification.LogisticRegressionModel;
import org.apache.spark.ml.classification.LogisticRegressionTrainingSummary;
import org.apache.spark.ml.classification.BinaryCurveSummary;
import org.apache.spark.ml.evaluation.BinaryClassificationEvaluator;
import org.apache.spark.sql.Column;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * 二分类评估封装
 */
public class BinaryClassificationEvaluatorWrapper implements DataSetOperator {

    /**
     * Null or empty column names leave the evaluator's own defaults in place, so callers can pass
     * only the column they want to change.
     */
    public static BinaryClassificationEvaluator getOperator(String labelCol, String rawPredictionCol) {
        BinaryClassificationEvaluator evaluator = new BinaryClassificationEvaluator();
        if (labelCol!= null && labelCol.length() > 0) {
            evaluator.setLabelCol(labelCol);
        }
        if (rawPredictionCol!= null && rawPredictionCol.length() > 0) {
            evaluator.setRawPredictionCol(rawPredictionCol);
        }
        return evaluator;
    }

    public static double evaluate(BinaryClassificationEvaluator evaluator, Dataset<Row> predictions) {
        return evaluator.evaluate(predictions);
    }

    /**
     * Scores the transformer on the test data, records both area metrics, and for a logistic
     * regression model (direct or the first one in a pipeline) that has a training summary (a
     * model loaded from storage has none) replaces the ROC area and adds ROC and PR curves from
     * it. The result is also saved for the current flow.
     */
    public static Metrics evaluate(Transformer transformer, Dataset<Row> testData, String labelCol, String rawPredictionCol) {

        BinaryClassificationEvaluator evaluator = new BinaryClassificationEvaluator();
        if (!Strings.isNullOrEmpty(labelCol)) {
            evaluator.setLabelCol(labelCol);
        }
        if (!Strings.isNullOrEmpty(rawPredictionCol)) {
            evaluator.setRawPredictionCol(rawPredictionCol);
        }

        // The transformed data is computed once and scored twice; each evaluate call below runs
        // its own Spark job over it.
        Dataset<Row> preditions = transformer.transform(testData);

        Metrics metrics = new Metrics();

        // The metric name is state on the shared evaluator, so it must be set right before each
        // evaluate call; swapping the order would record each metric under the wrong setter.
        evaluator.setMetricName("areaUnderROC");
        double areaUnderROC = evaluator.evaluate(preditions);
        metrics.getIndicator().setAreaUnderROC(areaUnderROC);

        evaluator.setMetricName("areaUnderPR");
        double areaUnderPR = evaluator.evaluate(preditions);
        metrics.getIndicator().setAreaUnderPR(areaUnderPR);

        //summary
        LogisticRegressionModel model = null;
        if (transformer instanceof LogisticRegressionModel) {
            model = (LogisticRegressionModel) transformer;
        } else if (transformer instanceof PipelineModel) {
            // Only the first logistic regression stage of the pipeline is used; any later one is
            // passed over.
            Optional<Transformer> lrModel = Arrays.stream(((PipelineModel) transformer).stages()).filter(p -> p instanceof LogisticRegressionModel).findFirst();
            if (lrModel.isPresent()) {
                model = (LogisticRegressionModel) lrModel.get();
            }
        }
        // Without a training summary, the test-set areas computed above are kept and no curves are
        // set.
        if (model != null && model.hasSummary()) {
            LogisticRegressionTrainingSummary summary = model.summary();
            BinaryLogisticRegressionSummary binarySummary
                    = (BinaryLogisticRegressionSummary) summary;

            // The training summary's ROC area replaces the test-set one, so the stored ROC area
            // and PR area can come from different data.
            metrics.getIndicator().setAreaUnderROC(binarySummary.areaUnderROC());
            // The first two doubles of each collected row become one curve point; for Spark's roc
            // these are FPR and TPR, for pr recall and precision. The whole curve is pulled to the
            // driver.
            metrics.setRoc(binarySummary.roc()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));
            metrics.setPr(binarySummary.pr()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));
        }

        // The DAO is named by class and method, and the parameter type names line up with the
        // arguments: the flow id as a Long, then the metrics as JSON text.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics",
                new String [] {Long.class.getTypeName(), String.class.getTypeName()},
                new Object[] {PersistService.getFlowId(), JSON.toJSONString(metrics)});

        return metrics;
    }

    /**
     * A pipeline is searched for its first PredictionModel stage; any other transformer is cast to
     * one directly. The model's own label and prediction column names drive the confusion matrix,
     * while the label argument only configures the area evaluator.
     */
    public static Metrics evaluate(Transformer transformer, Dataset<Row> testData, Double threshold, String label, String rawPredictionCol) {
        PredictionModel classifier = null;

        if (transformer instanceof PipelineModel) {
            Optional<Transformer> predictionModel = Arrays.stream(((PipelineModel) transformer).stages()).filter(p -> p instanceof PredictionModel).findFirst();
            if (predictionModel.isPresent()) {
                classifier = (PredictionModel) predictionModel.get();
            }
        } else {
            classifier = (PredictionModel) transformer;
        }

        String labelCol = classifier.getLabelCol();
        String predictionCol = classifier.getPredictionCol();

        // A missing threshold falls back to the logistic regression model's own threshold, or 0.5
        // for any other classifier.
        if (threshold == null) {
            if (classifier instanceof LogisticRegressionModel) {
                threshold = ((LogisticRegressionModel) classifier).getThreshold();
            } else {
                threshold = 0.5;
            }
        }

        // The threshold is written onto the model instance before transforming, so it shapes the
        // predictions and stays set on that model after this call returns.
        if (classifier instanceof LogisticRegressionModel) {
            ((LogisticRegressionModel) classifier).setThreshold(threshold);
        }

        Dataset<Row> predictions = transformer.transform(testData);

        Metrics metrics = new Metrics();

        BinaryClassificationEvaluator evaluator = new BinaryClassificationEvaluator();
        if (!Strings.isNullOrEmpty(label)) {
            evaluator.setLabelCol(label);
        }
        if (!Strings.isNullOrEmpty(rawPredictionCol)){
            evaluator.setRawPredictionCol(rawPredictionCol);
        }

        evaluator.setMetricName("areaUnderROC");
        double areaUnderROC = evaluator.evaluate(predictions);
        metrics.getIndicator().setAreaUnderROC(areaUnderROC);

        evaluator.setMetricName("areaUnderPR");
        double areaUnderPR = evaluator.evaluate(predictions);
        metrics.getIndicator().setAreaUnderPR(areaUnderPR);

        //混淆矩阵统计
        long TP = predictions.filter(labelCol + ">=" + threshold + " and " + predictionCol + ">=" + threshold).count();
        // Like the TP count, each filter compares both label and prediction with the threshold: at
        // 0.5, label 1.0 with prediction 0.0 counts as FN, and label 0.0 with prediction 1.0 as
        // FP. Each count is a separate Spark job.
        long TN = predictions.filter(labelCol + "<" + threshold + " and " + predictionCol + "<" + threshold).count();
        long FP = predictions.filter(labelCol + "<" + threshold + " and " + predictionCol + ">=" + threshold).count();
        long FN = predictions.filter(labelCol + ">=" + threshold + " and " + predictionCol + "<" + threshold).count();

        ConfusionMatrix matrix = new ConfusionMatrix();
        matrix.setTp(TP);
        matrix.setTn(TN);
        matrix.setFp(FP);
        matrix.setFn(FN);
        matrix.setThreshold(threshold);

        metrics.setConfusionMatrix(matrix);

        //精确率
        double PPV = TP + FP== 0 ? 0 : (double) TP / (TP + FP);
        // Precision is TP / (TP + FP), set to 0 when nothing was predicted positive; TP 8 and FP 2
        // give 0.8. Recall uses TP + FN the same way.
        metrics.getIndicator().setPrecision(PPV);
        //召回率
        double TPR = TP + FN == 0 ? 0 : (double) TP / (TP + FN);
        metrics.getIndicator().setRecall(TPR);
        //F1度量值
        double f1 = (double) (2 * TP) / (2 * TP + FP + FN);
        // With TP 8, FP 2 and FN 2, F1 is 16 / 20 = 0.8.
        metrics.getIndicator().setF1(f1);

        // For logistic regression with a training summary this overwrites the test-set ROC area
        // with the training-summary one.
        addCurveMetrics(classifier, metrics);

        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics",
                new String [] {Long.class.getTypeName(), String.class.getTypeName()},
                new Object[] {PersistService.getFlowId(), JSON.toJSONString(metrics)});

        return metrics;
    }

    // For logistic regression models with a training summary: ROC, PR, lift, gain and KS curves plus the point of maximum TPR - FPR
    private static void addCurveMetrics(PredictionModel model, Metrics metrics){
        if (model instanceof LogisticRegressionModel && ((LogisticRegressionModel) model).hasSummary()) {
            LogisticRegressionTrainingSummary summary = ((LogisticRegressionModel) model).summary();

            // The summary's predictions, probability, label and features columns feed the curve
            // summary; each curve below is collected to the driver and mapped into points from the
            // first two doubles of each row.
            BinaryCurveSummary summaryExt =
                    new BinaryCurveSummary(summary.predictions(), summary.probabilityCol(), summary.labelCol(), summary.featuresCol());

            // As in the other evaluate variant, the summary's ROC area replaces the test-set
            // value.
            metrics.getIndicator().setAreaUnderROC(summaryExt.areaUnderROC());
            metrics.setRoc(summaryExt.roc()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));
            metrics.setPr(summaryExt.pr()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));

            // Lift and gain come from the reach-lift and reach-recall curves; the two KS lists
            // come from the reach-FPR and reach-TPR curves.
            metrics.setLift(summaryExt.getReachLift()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));
            metrics.setGain(summaryExt.getReachRecall()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));
            metrics.setKsMinus(summaryExt.getReachFpr()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));
            metrics.setKsPlus(summaryExt.getReachTpr()
                    .collectAsList()
                    .stream()
                    .map(row -> new CurvePoint(row.getDouble(0), row.getDouble(1)))
                    .collect(Collectors.toList()));

            // Joining the FPR and TPR curves on their shared reach column gives D = TPR - FPR for
            // each reach; FPR 0.2 with TPR 0.7 at one reach gives D 0.5.
            Dataset<Row> dSet = summaryExt.getReachFpr().join(summaryExt.getReachTpr(), "reach")
                    .selectExpr("reach", "FPR", "TPR", "(TPR - FPR) as D");

            // Sorting by D descending and taking the first row picks the reach where TPR and FPR
            // are farthest apart.
            Row dRow = dSet.sort(dSet.col("D").desc()).first();

            StatisticD d = new StatisticD();
            d.setX(dRow.getAs("reach"));
            d.setD(dRow.getAs("D"));
            d.setFpr(dRow.getAs("FPR"));
            d.setTpr(dRow.getAs("TPR"));


            metrics.setD(d);
        }

    }
}
