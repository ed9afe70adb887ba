/*
 * Computes multilabel metrics from precomputed (predicted labels, true labels) array pairs with
 * Spark's MultilabelMetrics. The per-document averages, the micro statistics, Hamming loss and
 * subset accuracy are copied into a Metrics object, saved as JSON under the current flow id
 * through PersistService, and returned.
 */
package com.datastax.insight.ml.spark.mllib.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.evaluation.MultilabelMetrics;

import scala.Tuple2;

public class MultilabelMetricsWrapper implements RDDOperator {

    /**
     * Each tuple holds the predicted label values first and the true label values second. Swapping
     * them swaps precision and recall.
     */
    public Metrics evaluation(JavaRDD<Tuple2<double[], double[]>> scoreAndLabels){

        MultilabelMetrics multilabelMetrics = new MultilabelMetrics(scoreAndLabels.rdd());

        Metrics metrics = new Metrics();
        metrics.getIndicator().setRecall(multilabelMetrics.recall());
        metrics.getIndicator().setPrecision(multilabelMetrics.precision());
        metrics.getIndicator().setF1(multilabelMetrics.f1Measure());
        metrics.getIndicator().setAccuracy(multilabelMetrics.accuracy());

        // Micro stats
        metrics.getIndicator().setMicroRecall(multilabelMetrics.microRecall());
        metrics.getIndicator().setMicroPrecision(multilabelMetrics.microPrecision());
        // Micro statistics pool true and false positives over all documents before dividing,
        // instead of averaging per document.
        metrics.getIndicator().setMicroF1Measure(multilabelMetrics.microF1Measure());

        // Hamming loss
        metrics.getIndicator().setHammingLoss(multilabelMetrics.hammingLoss());

        // Subset accuracy
        metrics.getIndicator().setSubsetAccuracy(multilabelMetrics.subsetAccuracy());

        // The parameter types must match the DAO's saveModelMetrics(Long, String), which is looked
        // up by name.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO",
                "saveModelMetrics", new String[]{Long.class.getTypeName(), String.class.getTypeName()}, new Object[]{PersistService.getFlowId(), JSON.toJSONString(metrics)});

        return metrics;

    }

}
