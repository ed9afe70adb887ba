/*
 * Trains gradient-boosted trees three ways and random forests with two configurations on eight
 * labelled points. Each model then predicts the same points, and the test checks that every
 * prediction is within 0.5 of its label. Each predict node's pairs reach the test through a keep
 * node keyed by the model node's id.
 */
package com.datastax.insight.ml.spark.mllib.classification

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.api.java.JavaPairRDD
import org.junit.Assert._
import org.junit.{Before, Test}

class TreeModelFlowTest {

  private val S = "java.lang.String"
  private val I = "int"
  private val RDD = "org.apache.spark.api.java.JavaRDD"
  /**
   * Label 0 points lie in the square {0, 1}² and label 1 points in {4, 5}², so the two classes are
   * far apart.
   */
  private val POINTS = "0 0 0|0 0 1|0 1 0|0 1 1|1 4 4|1 4 5|1 5 4|1 5 5"

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  private def pairs(key: String): Seq[(Double, Double)] =
    // The check below uses only the absolute difference, so it does not matter which side of each
    // pair is the label.
    KEPT.get(key).asInstanceOf[JavaPairRDD[java.lang.Double, java.lang.Double]].collect().asScala.map(t => (t._1.doubleValue, t._2.doubleValue))

  @Test def testBoostedTreesAndForestsLearnAndPredict(): Unit = {
    val gbt = "org.apache.spark.mllib.tree.model.GradientBoostedTreesModel"
    val flow = new TestFlow()
      .node(1, "MllibSteps.points", S, POINTS)
      .node(2, "GradientBoosting.trainClassifier", RDD, "${output}", I, "3", I, "2", I, "2")
      .node(3, "GradientBoosting.trainRegressor", RDD, "${output}", I, "3", I, "2", I, "2")
      .node(4, "GradientBoosting.train", RDD, "${output}", S, "Classification", I, "3", I, "2", I, "2")
      .node(5, "RandomForestClassifier.train", RDD, "${output}", I, "2", I, "3", S, "auto", I, "3", I, "8", I, "1")
      .node(6, "RandomForestClassifier.train", RDD, "${output}", I, "2", I, "3", S, "all", S, "entropy", I, "3", I, "8", I, "1")
      .chain(0, 1, 2).chain(1, 3).chain(1, 4).chain(1, 5).chain(1, 6)
    for ((id, model) <- Seq(2 -> gbt, 3 -> gbt, 4 -> gbt, 5 -> "org.apache.spark.mllib.tree.model.RandomForestModel",
        6 -> "org.apache.spark.mllib.tree.model.RandomForestModel")) {
      // Ids 2 to 4 are boosted-tree models; 5 and 6 are forests.
      val predict = if (id < 5) "GradientBoosting.predict" else "RandomForestClassifier.predict"
      // Each predict node 10 + id takes the points as its first input and model id as its second,
      // matching ${output}._1 and ._2.
      flow.node(10 + id, predict, RDD, "${output}._1", model, "${output}._2").edge(1, 10 + id, 0, 0).edge(id, 10 + id, 0, 1)
        .node(20 + id, "MllibSteps.keep", S, id.toString, "java.lang.Object", "${output}").chain(10 + id, 20 + id)
    }
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    for (id <- 2 to 6) {
      val predicted = pairs(id.toString)
      assertEquals(8, predicted.size)
      assertTrue(id + ": " + predicted, predicted.forall(p => math.abs(p._1 - p._2) < 0.5))
    }
  }
}
