/*
 * Feeds five evaluation components from classification, multilabel, regression and isotonic models
 * in one flow. It then reads what they stored in d_dag_metrics for this flow and checks the row
 * count and selected values.
 */
package com.datastax.insight.ml.spark.mllib.evaluator

import com.datastax.insight.{TestDb, TestFlow}
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.metric
import org.junit.Assert._
import org.junit.{Before, Test}

class MetricsFlowTest {

  private val S = "java.lang.String"
  private val RDD = "org.apache.spark.api.java.JavaRDD"
  private val MODEL = "org.apache.spark.mllib.util.Saveable"

  @Before def steps(): Unit = MllibSteps.register()

  @Test def testEvaluatorsSaveTheirMetrics(): Unit = {
    // In node 1's data, label 1 points have x0 + x1 > 0 and label 0 points have x0 + x1 < 0, so
    // both classifiers can separate them perfectly. Node 8's labels are exactly twice the feature,
    // and node 11's are exactly the feature.
    val flow = new TestFlow()
      .node(1, "MllibSteps.points", S, "0 -1 -1|0 -1 0|0 0 -1|1 1 1|1 1 0|1 0 1")
      .node(2, "LogisticRegression.train", RDD, "${output}", "int", "2")
      .node(3, "BinaryClassificationMetricsWrapper.evaluation", MODEL, "${output}._1", RDD, "${output}._2")
      .node(4, "RandomForestClassifier.train", RDD, "${output}", "int", "2", "int", "3", S, "auto", "int", "3", "int", "8", "int", "1")
      .node(5, "MulticlassMetricsWrapper.evaluation", MODEL, "${output}._1", RDD, "${output}._2")
      .node(6, "MllibSteps.labelSets", S, "0 1;0|1;1")
      .node(7, "MultilabelMetricsWrapper.evaluation", RDD, "${output}")
      .node(8, "MllibSteps.points", S, "2 1|4 2|1 0.5|3 1.5")
      .node(9, "LinearRegression.train", RDD, "${output}", "int", "100", "double", "0.3")
      .node(10, "RegressionMetricsWrapper.evaluation", MODEL, "${output}._1", RDD, "${output}._2")
      .node(11, "MllibSteps.triples", S, "1 1 1|2 2 1|3 3 1")
      .node(12, "MllibSteps.isotonic", RDD, "${output}")
      .node(13, "RegressionMetricsWrapper.evaluation4Isotonic", MODEL, "${output}._1", RDD, "${output}._2")
      .chain(0, 1, 2).edge(2, 3, 0, 0).edge(1, 3, 0, 1).chain(1, 4).edge(4, 5, 0, 0).edge(1, 5, 0, 1)
      .chain(0, 6, 7).chain(0, 8, 9).edge(9, 10, 0, 0).edge(8, 10, 0, 1).chain(0, 11, 12).edge(12, 13, 0, 0).edge(11, 13, 0, 1)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    // There is one row per evaluation node: 3, 5, 7, 10 and 13.
    assertEquals(5L, TestDb.query("SELECT COUNT(*) FROM d_dag_metrics WHERE flow_id = ?", Long.box(flow.flowId)))
    assertEquals(1.0, metric(flow.flowId, "area_under_roc"), 1e-9)
    assertEquals(1.0, metric(flow.flowId, "weighted_precision"), 1e-9)
    // Record 1 predicts {0, 1} against {0}, and record 2 predicts {1} against {1}.
    assertEquals(2.0 / 3, metric(flow.flowId, "micro_precision"), 1e-9) // 2 of the 3 predicted labels are right
    assertTrue(metric(flow.flowId, "mse") < 0.01) // both regression models fit their data
  }
}
