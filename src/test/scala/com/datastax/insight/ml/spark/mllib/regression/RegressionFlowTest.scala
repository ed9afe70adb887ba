/*
 * Runs one flow with two independent branches. One branch trains logistic regression on a
 * semicolon-separated point file and predicts over the same points. The other trains linear
 * regression on points built from a string and predicts over them. The kept outputs are read back
 * as pairs of doubles and compared value by value.
 */
package com.datastax.insight.ml.spark.mllib.regression

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.api.java.JavaRDD
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Before, Rule, Test}

class RegressionFlowTest {

  private val S = "java.lang.String"
  private val RDD = "org.apache.spark.api.java.JavaRDD"

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  /**
   * Converts each element through its string form, so the comparison works whatever boxed numeric
   * type the RDD holds.
   */
  private def pairs(key: String): Seq[(Double, Double)] =
    KEPT.get(key).asInstanceOf[JavaRDD[(AnyRef, AnyRef)]].collect().asScala.map(t => (t._1.toString.toDouble, t._2.toString.toDouble))

  private val folder = new TemporaryFolder
  @Rule def tmp: TemporaryFolder = folder

  /**
   * Each line gives the 0/1 class first and then two coordinates; class 1 points have no negative
   * coordinate and class 0 points no positive one.
   */
  @Test def testLogisticAndLinearRegressionLearnAndPredict(): Unit = {
    // no intercept: separable through the origin
    val points = MlFlow.write(tmp.getRoot, "points.txt", "0;-1;-1", "0;-1;0", "0;0;-1", "1;1;1", "1;1;0", "1;0;1")
    val flow = new TestFlow()
      .node(9, "RDDLoader.file", S, points)
      .node(1, "prepare.RDDTransformation.lpRDD", RDD, "${output}", S, ";")
      .node(2, "LogisticRegression.train", RDD, "${output}", "int", "2")
      .node(3, "LogisticRegression.predict", RDD, "${output}._1", "org.apache.spark.mllib.classification.LogisticRegressionModel", "${output}._2")
      .node(4, "MllibSteps.points", S, "2 1|4 2|1 0.5|3 1.5")
      .node(5, "LinearRegression.train", RDD, "${output}", "int", "100", "double", "0.3")
      .node(6, "LinearRegression.predict", RDD, "${output}._1", "org.apache.spark.mllib.regression.LinearRegressionModel", "${output}._2")
      .node(7, "MllibSteps.keep", S, "logistic", "java.lang.Object", "${output}")
      .node(8, "MllibSteps.keep", S, "linear", "java.lang.Object", "${output}")
      .chain(0, 9, 1, 2).edge(1, 3, 0, 0).edge(2, 3, 0, 1).chain(3, 7)
      .chain(0, 4, 5).edge(4, 6, 0, 0).edge(5, 6, 0, 1).chain(6, 8)
    flow.run()
    // Status 0 is checked first so that a failed step is not reported as a missing or mismatched
    // pair.
    assertEquals(Integer.valueOf(0), flow.status())
    // Every pair must hold two equal values, so each training point comes back with its own class.
    assertTrue(pairs("logistic").toString, pairs("logistic").forall(p => p._1 == p._2))
    // y = 2x, a model through the origin
    assertTrue(pairs("linear").toString, pairs("linear").forall(p => math.abs(p._1 - p._2) < 0.05))
  }
}
