/*
 * Checks that the evaluator components store their metrics. A flow fits a model on one libsvm file
 * and evaluates it on another, and the metrics JSON is read back from d_dag_metrics by the flow's
 * id. The binary evaluator is also run on a model that is saved, recorded in d_model_manage and
 * loaded by its id, both with and without a threshold.
 */
package com.datastax.insight.ml.spark.ml.evaluator

import com.alibaba.fastjson.{JSON, JSONObject}
import com.datastax.insight.TestDb
import com.datastax.insight.core.entity.Cache
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import java.io.File

import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class EvaluatorsTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val T = "org.apache.spark.ml.Transformer"

  /** Fits the model on one set and evaluates it on another; the metrics JSON the flow saved. */
  private def metrics(train: Seq[String], test: Seq[String], fit: Seq[String], evaluate: String, params: String*): JSONObject = {
    // fit holds the fit component's name first and its arguments after it.
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", train: _*)).step(fit.head, fit.tail: _*)
    flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", test: _*)), evaluate, T, params: _*).run()
    // The row is looked up by this flow's id, so the metrics read are the ones this run saved.
    JSON.parseObject(TestDb.query("SELECT model_metrics FROM d_dag_metrics WHERE flow_id = ?", Long.box(flow.flow.flowId)).toString)
  }

  private val logistic = Seq("LogisticRegressionWrapper.fit") ++ nulls(S, S) ++ Seq(I, "20") ++ nulls(D, D, D, D, B, B, S)

  @Test def testBinaryEvaluatorSavesConfusionMatrixAndCurves(): Unit = {
    val json = metrics(libsvm(twoClasses(0)), libsvm(twoClasses(0.05)), logistic,
      "BinaryClassificationEvaluatorWrapper.evaluate", D, "0.5", S, "", S, "")
    val matrix = json.getJSONObject("confusionMatrix")
    // The four cells together count every one of the 36 test rows.
    assertEquals(36, Seq("tp", "tn", "fp", "fn").map(matrix.getLongValue).sum)
    val indicator = json.getJSONObject("indicator")
    assertTrue(indicator.toString, indicator.getDoubleValue("area_under_roc") > 0.9 && indicator.getDoubleValue("f1") > 0.8)
    for (curve <- Seq("roc", "pr", "lift", "gain", "ksMinus", "ksPlus")) {
      assertTrue(curve, json.getJSONArray(curve).size > 1)
    }
    // the gain curve ends with every positive at the full reach
    val lastGain = json.getJSONArray("gain").getJSONObject(json.getJSONArray("gain").size - 1)
    assertEquals(1.0, lastGain.getDoubleValue("x"), 1e-9)
    assertEquals(1.0, lastGain.getDoubleValue("y"), 1e-9)
    val d = json.getJSONObject("d")
    // d must be the gap tpr − fpr at the point it reports; for example, tpr 0.9 and fpr 0.1 give
    // 0.8.
    assertEquals(d.getDoubleValue("tpr") - d.getDoubleValue("fpr"), d.getDoubleValue("d"), 1e-9)
    assertTrue(d.toString, d.getDoubleValue("d") > 0.5)
  }

  /** A logistic regression loaded by its model id has no training summary: both forms give the test-set metrics. */
  @Test def testBinaryEvaluatorOnALoadedModel(): Unit = {
    val fit = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(twoClasses(0)): _*)).step(logistic.head, logistic.tail: _*)
    // Node 10 saves node 2's fit output under the name logistic.
    fit.flow.node(10, "ModelHandler.save", "org.apache.spark.ml.util.MLWritable", OUT, S, "logistic", "boolean", "true").chain(2, 10)
    // The flow id and the model folder are set before run, which performs the save.
    TestDb.useForFlow(fit.flow.flowId)
    Cache.addCache("modelPath", new File(tmp.getRoot, "model").getAbsolutePath)
    fit.run()
    val id = TestDb.query("SELECT id FROM d_model_manage WHERE flow_id = ?", Long.box(fit.flow.flowId))
    // The first form has no threshold and the second uses 0.5; both must give a high area under
    // ROC on the test set.
    for (params <- Seq(Seq(S, "", S, ""), Seq(D, "0.5", S, "", S, ""))) {
      // The model id is md followed by the d_model_manage row id.
      val flow = new MlFlow("ModelHandler.load", S, "md" + id)
      flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(twoClasses(0.05)): _*)),
        "BinaryClassificationEvaluatorWrapper.evaluate", T, params: _*).run()
      val json = JSON.parseObject(TestDb.query("SELECT model_metrics FROM d_dag_metrics WHERE flow_id = ?", Long.box(flow.flow.flowId)).toString)
      assertTrue(json.toString, json.getJSONObject("indicator").getDoubleValue("area_under_roc") > 0.9)
    }
  }

  @Test def testMulticlassAndRegressionEvaluatorsSaveMetrics(): Unit = {
    val multi = metrics(libsvm(threeClasses(0)), libsvm(threeClasses(0.1)), logistic,
      "MulticlassClassificationEvaluatorWrapper.evaluate", S, "", S, "").getJSONObject("indicator")
    assertTrue(multi.toString, multi.getDoubleValue("accuracy") > 0.9 && multi.getDoubleValue("f1") > 0.9)
    // Ten points on y = 2x + 1; for example, i = 3 gives 7 1:3. Train and test are the same line,
    // so a linear fit is exact, with rmse 0 and r2 1.
    val line = (0 to 9).map(i => s"${2 * i + 1} 1:$i")
    val regression = metrics(line, line, Seq("LinearRegressionWrapper.fit") ++ nulls(I, D, D, D, B, B, S, S, S, S, S),
      "RegressionEvaluatorWrapper.evaluate", S, "label", S, "").getJSONObject("indicator")
    assertEquals(regression.toString, 0.0, regression.getDoubleValue("rmse"), 1e-6)
    assertEquals(1.0, regression.getDoubleValue("r2"), 1e-6)
  }
}
