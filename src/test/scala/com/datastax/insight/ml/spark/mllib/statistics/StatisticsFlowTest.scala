/*
 * Checks correlation and kernel density steps. One branch turns three two-value rows into vectors
 * and computes Pearson and Spearman correlation matrices from them. The other branch loads the
 * values 1, 2 and 3 from a file and estimates the density at 2 and 4 with bandwidth 1.0. The
 * expected results are computed inline.
 */
package com.datastax.insight.ml.spark.mllib.statistics

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.mllib.linalg.Matrix
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Before, Rule, Test}

class StatisticsFlowTest {

  private val S = "java.lang.String"
  private val O = "java.lang.Object"
  private val RDD = "org.apache.spark.api.java.JavaRDD"

  private val folder = new TemporaryFolder
  @Rule def tmp: TemporaryFolder = folder

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  @Test def testCorrelationsAndKernelDensity(): Unit = {
    new TestFlow()
      .node(1, "MllibSteps.vectors", S, "1 2|2 4|3 7")
      .node(2, "StatisticsUtils.correlation", RDD, "${output}", S, "pearson")
      .node(3, "StatisticsUtils.correlation", RDD, "${output}", S, "spearman")
      .node(4, "RDDLoader.file", S, MlFlow.write(tmp.getRoot, "values.txt", "1", "2", "3"))
      .node(6, "StatisticsUtils.estimateDensity", RDD, "${output}", "double[]", "2;4", "double", "1.0")
      .node(7, "MllibSteps.keep", S, "pearson", O, "${output}")
      .node(8, "MllibSteps.keep", S, "spearman", O, "${output}")
      .node(9, "MllibSteps.keep", S, "density", O, "${output}._1")
      .chain(0, 1, 2, 7).chain(1, 3, 8).chain(0, 4, 6, 9)
      .run()
    // x = 1, 2, 3 and y = 2, 4, 7: covariance 5 / sqrt(2 * 114 / 9)
    assertEquals(5 / math.sqrt(2 * 114.0 / 9), KEPT.get("pearson").asInstanceOf[Matrix](0, 1), 1e-9)
    // y ranks 1, 2, 3 exactly as x does, so the Spearman coefficient off the diagonal is 1.
    assertEquals(1.0, KEPT.get("spearman").asInstanceOf[Matrix](1, 0), 1e-9)
    // the mean of the standard normal density at the distances to 1, 2 and 3
    def phi(x: Double) = math.exp(-x * x / 2) / math.sqrt(2 * math.Pi)
    // At 2 the distances to the samples are 1, 0 and 1; at 4 they are 3, 2 and 1.
    assertArrayEquals(Array((phi(1) + phi(0) + phi(1)) / 3, (phi(3) + phi(2) + phi(1)) / 3),
      KEPT.get("density").asInstanceOf[Array[Double]], 1e-9)
  }
}
