/*
 * Fits each ml regression wrapper on a 6 × 6 grid of libsvm points whose label is exactly 2 x0 +
 * x1 + 1. Each model then transforms the same grid shifted by 0.05, and the test checks the mean
 * absolute error. Further tests check that KNN averages its nearest training labels and that
 * survival regression fits once a SQL step adds a censor column.
 */
package com.datastax.insight.ml.spark.ml.regression

import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.apache.spark.ml.linalg.Vector
import org.apache.spark.sql.Row
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class RegressorsTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val M = "org.apache.spark.ml.regression."

  /** label = 2 x0 + x1 + 1 on a grid, as libsvm lines; the test set is the grid shifted. */
  private def lines(shift: Double): Seq[String] =
    // i and j run from 0 to 5, giving 36 points at steps of 0.2; for example, i = 1 and j = 2 with
    // no shift give x0 = 0.2, x1 = 0.4 and label 1.8.
    for (i <- 0 to 5; j <- 0 to 5) yield {
      val (x0, x1) = (i / 5.0 + shift, j / 5.0 + shift)
      s"${2 * x0 + x1 + 1} 1:$x0 2:$x1"
    }

  /** Fits the component on one set (after the SQL statement, if any), transforms another; the rows. */
  private def predict(wrapper: String, modelType: String, sql: Option[String], params: String*): Array[Row] = {
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", lines(0): _*))
    // The SQL step sits between loading and fitting, so the fitted component sees any column it
    // adds.
    sql.foreach(flow.step("SQLTransformerWrapper.transform", S, _))
    flow.step(wrapper + ".fit", params: _*)
    // The test file is separate from the training file and shifted, so no test point coincides
    // with a training point; M + modelType names the fitted model's type for the transform node.
    val rows = flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", lines(0.05): _*)), wrapper + ".transform", M + modelType).rows(tmp)
    assertEquals(36, rows.length)
    rows
  }

  private def meanError(rows: Array[Row]): Double =
    rows.map(r => math.abs(r.getAs[Double]("prediction") - r.getAs[Double]("label"))).sum / rows.length

  @Test def testEachRegressorFitsOneSetAndPredictsAnother(): Unit = {
    val errors = Map(
      "tree" -> predict("DecisionTreeRegressionWrapper", "DecisionTreeRegressionModel", None, nulls(S, S, I, I, I, D, I, B, I, S, S): _*),
      "glr" -> predict("GeneralizedLinearRegressionWrapper", "GeneralizedLinearRegressionModel", None, nulls(S, S, S, S, I, D, D, B, S, S, S): _*),
      "gbt" -> predict("GradientBoostedTreeRegressor", "GBTRegressionModel", None, nulls(S, S) ++ Seq(I, "10") ++ nulls(I, I, I, D, I, B, I, S, D, L, D, S): _*),
      "forest" -> predict("RandomForestRegressionWrapper", "RandomForestRegressionModel", None, nulls(S, S, I, I, I, D, I, B, I, S, D) ++ Seq(I, "5", S, ""): _*),
      "linear" -> predict("LinearRegressionWrapper", "LinearRegressionModel", None, nulls(I, D, D, D, B, B, S, S, S, S, S): _*),
      "knn" -> predict("KNNRegressionWrapper", "KNNRegressionModel", None, nulls(D, S) ++ Seq(I, "4") ++ nulls(S, L, I, I, I, S, S): _*))
      .mapValues(meanError)
    errors.foreach { case (name, error) => assertTrue(name + " " + error, error < 0.4) }
    // The labels are exactly linear in the features, so the two linear models must reproduce them
    // almost exactly, even off the training grid.
    assertTrue(errors.toString, errors("linear") < 1e-6 && errors("glr") < 1e-6)
  }

  /** The four nearest training rows of a test point at a grid cell's middle are its corners: their mean. */
  @Test def testKnnRegressionTakesTheMeanOfTheKNearest(): Unit = {
    val rows = predict("KNNRegressionWrapper", "KNNRegressionModel", None, nulls(D, S) ++ Seq(I, "4") ++ nulls(S, L, I, I, I, S, S): _*)
    val middle = rows.find(_.getAs[Vector]("features").toArray.sameElements(Array(0.05, 0.05))).get
    // The corner labels are 1 at (0, 0), 1.2 at (0, 0.2), 1.4 at (0.2, 0) and 1.6 at (0.2, 0.2),
    // so their mean is 1.3.
    assertEquals((1 + 1.2 + 1.4 + 1.6) / 4, middle.getAs[Double]("prediction"), 1e-9)
  }

  @Test def testSurvivalRegressionReadsTheCensorColumn(): Unit = {
    // Every row gets censor 1.0; the single "0.5" passed beside "median" matches the one-element
    // vector the assertion expects in that column.
    val rows = predict("SurvivalRegressionWrapper", "AFTSurvivalRegressionModel", Some("SELECT *, 1.0 AS censor FROM __THIS__"),
      nulls(S, S, S) ++ Seq(S, "0.5", S, "median") ++ nulls(I, D, B): _*)
    assertTrue(rows.forall(r => r.getAs[Double]("prediction") > 0 && r.getAs[Vector]("median").size == 1))
    assertTrue(meanError(rows).toString, meanError(rows) < 0.4)
  }
}
