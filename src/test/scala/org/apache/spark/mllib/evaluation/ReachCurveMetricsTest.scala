/*
 * Checks ReachCurveMetrics on five scored records. With a large bin count each distinct score
 * yields its own point; with two bins consecutive thresholds are grouped. Each curve point is a
 * reach fraction paired with a value and compared within 1e-12.
 */
package org.apache.spark.mllib.evaluation

import com.datastax.insight.TestFlow

import org.junit.Assert.assertEquals
import org.junit.Test

class ReachCurveMetricsTest {

  /** P = 3, N = 2; the two records scored 0.8 share one threshold. */
  private val scores = TestFlow.spark().sparkContext.parallelize(Seq((0.9, 1.0), (0.8, 1.0), (0.8, 0.0), (0.6, 1.0), (0.5, 0.0)), 1)

  private def check(expected: Seq[(Double, Double)], actual: Array[(Double, Double)]): Unit = {
    assertEquals(expected.size, actual.length)
    expected.zip(actual).foreach { case ((reach, value), (r, v)) =>
      assertEquals(reach, r, 1e-12)
      assertEquals(value, v, 1e-12)
    }
  }

  @Test def testCurvesAtEachScore(): Unit = {
    // A bin count of 100 exceeds the four distinct scores, so every threshold gives its own point.
    val metrics = new ReachCurveMetrics(scores, 100)
    val reach = Seq(0.2, 0.6, 0.8, 1.0)
    // At reach 0.6 (three of five records scored 0.8 or more) two of three positives are found,
    // recall 2 / 3; lift is recall over reach, (2 / 3) / 0.6 = 10 / 9.
    check(reach.zip(Seq(1 / 3.0, 2 / 3.0, 1, 1)), metrics.reachRecall().collect())
    check(reach.zip(Seq(5 / 3.0, 10 / 9.0, 1.25, 1)), metrics.reachLift().collect())
    // One of the two negatives is scored 0.8, so the false positive rate is 0.5 from reach 0.6
    // until the last record.
    check(reach.zip(Seq(0, 0.5, 0.5, 1)), metrics.reachFpr().collect())
    check(reach.zip(Seq(1 / 3.0, 2 / 3.0, 1, 1)), metrics.reachTpr().collect())
  }

  /** Four thresholds in two bins: the points after 0.9, 0.8 and after 0.6, 0.5. */
  @Test def testBinsGroupConsecutiveScores(): Unit = {
    val metrics = new ReachCurveMetrics(scores, 2)
    check(Seq((0.6, 0.5), (1.0, 1.0)), metrics.reachFpr().collect())
    check(Seq((0.6, 10 / 9.0), (1.0, 1.0)), metrics.reachLift().collect())
  }
}
