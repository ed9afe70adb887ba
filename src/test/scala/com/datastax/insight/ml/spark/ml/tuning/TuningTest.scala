/*
 * Runs a flow that tunes a logistic regression over a parameter grid, using either a cross
 * validator or a train-validation split scored by a binary evaluator. The fitted validator
 * transforms a shifted test set, and the rows are written as parquet. The cross-validation test
 * also saves the fitted model and loads it back, to check that the grid string was expanded into
 * all eight combinations.
 */
package com.datastax.insight.ml.spark.ml.tuning

import com.datastax.insight.{TestFlow, TestDb}
import com.datastax.insight.core.entity.Cache
import com.datastax.insight.ml.spark.MlFlow._

import java.io.File

import org.apache.spark.ml.tuning.CrossValidatorModel
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

import scala.collection.JavaConverters._

class TuningTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val ML = "org.apache.spark.ml."

  /**
   * Data (1), a logistic regression (2) whose grid (4) the validator (5) searches with the evaluator
   * (3); 6 transforms the test set (7) with the fitted validator, 8 writes the rows.
   */
  private def tune(fit: String, last: (String, String), transform: String, modelType: String, out: File): TestFlow =
    // The fit node's typed inputs are data, estimator, parameter maps and evaluator, filled in
    // that order by the edges from nodes 1, 2, 4 and 3. last is the one argument that differs
    // between the two validators. Grid entries are separated by "::" and values by ";", and each
    // parameter name is prefixed with the estimator's node id 2.
    new TestFlow()
      .node(1, "DataSetLoader.file", S, "libsvm", S, write(tmp.getRoot, "train.txt", libsvm(twoClasses(0)): _*))
      .node(2, "LogisticRegressionWrapper.getOperator", nulls(S, S, I, D, D, D, D, B, B, S): _*)
      .node(3, "BinaryClassificationEvaluatorWrapper.getOperator", S, "", S, "")
      .container(4, "ParamGridBuilderWrapper.getOperator", "ParamGrid", null,
        S, "2.maxIter:5;10::2.regParam:0.1;0.01::2.fitIntercept", "java.util.Map", "")
      .node(5, fit, DS, OUT, ML + "Estimator", OUT, ML + "param.ParamMap[]", OUT, ML + "evaluation.Evaluator", OUT,
        last._1, last._2, L, "1")
      .node(7, "DataSetLoader.file", S, "libsvm", S, write(tmp.getRoot, "test.txt", libsvm(twoClasses(0.05)): _*))
      .node(6, transform, DS, OUT, modelType, OUT)
      .node(8, "DataSetWriter.save", DS, OUT, S, "parquet", S, "overwrite", S, out.getAbsolutePath)
      .chain(0, 1).chain(0, 2).chain(0, 3).chain(2, 4)
      .edge(1, 5, 0, 0).edge(2, 5, 0, 1).edge(4, 5, 0, 2).edge(3, 5, 0, 3)
      .chain(0, 7).edge(7, 6, 0, 0).edge(5, 6, 0, 1).chain(6, 8)

  private def predictions(flow: TestFlow, out: File): Unit = {
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    val rows = TestFlow.spark().read.parquet(out.getAbsolutePath).collect()
    assertEquals(36, rows.length)
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("label")) >= 30)
  }

  /** "2.fitIntercept" without values tries true and false: 2 x 2 x 2 parameter maps. */
  @Test def testCrossValidatorSearchesTheParsedGrid(): Unit = {
    val out = new File(tmp.getRoot, "cv")
    val flow = tune("CrossValidatorWrapper.fit", (I, "2"), "CrossValidatorWrapper.transform", ML + "tuning.CrossValidatorModel", out)
      .node(9, "ModelHandler.save", ML + "util.MLWritable", OUT, S, "cv", "boolean", "true").chain(5, 9)
    val model = new File(tmp.getRoot, "model").getAbsolutePath
    TestDb.useForFlow(flow.flowId)
    // The load below reads from this path, so the save node must have written the model here.
    Cache.addCache("modelPath", model)
    predictions(flow, out)
    val saved = CrossValidatorModel.load(model)
    // There is one average metric per parameter map: 2 maxIter × 2 regParam × 2 fitIntercept = 8.
    assertEquals(8, saved.avgMetrics.length)
    // Each map becomes name → value string, so the assertions below compare values as text; a set
    // of 8 entries shows the maps are all distinct.
    val grid = saved.getEstimatorParamMaps.map(_.toSeq.map(p => p.param.name -> p.value.toString).toMap).toSet
    assertEquals(8, grid.size)
    assertEquals(Set("5", "10"), grid.map(_("maxIter")))
    assertEquals(Set("0.1", "0.01"), grid.map(_("regParam")))
    assertEquals(Set("true", "false"), grid.map(_("fitIntercept")))
  }

  @Test def testTrainValidationSplitPredicts(): Unit = {
    val out = new File(tmp.getRoot, "tvs")
    // Only the shared prediction checks apply to the train-validation split.
    predictions(tune("TrainValidationSplitWrapper.fit", (D, "0.75"), "TrainValidationSplitWrapper.transform",
      ML + "tuning.TrainValidationSplitModel", out), out)
  }
}
