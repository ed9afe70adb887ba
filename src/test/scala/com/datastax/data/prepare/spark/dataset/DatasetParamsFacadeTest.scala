/*
 * Calls the outlier helpers directly on the points 0, 1 and 3, the same ones
 * OutlierDetectionOperatorTest runs through flows, after checking which columns count as numeric.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.params.OutlierPoint
import com.datastax.insight.TestFlow
import org.junit.Assert.{assertArrayEquals, assertEquals}
import org.junit.Test

/** The outlier internals on the points 0, 1 and 3 (see OutlierDetectionOperatorTest). */
class DatasetParamsFacadeTest {

  /**
   * A def, so each call builds new points; the helpers below set outlier status and LOF on the
   * points they get.
   */
  private def points = Array(0.0, 1.0, 3.0).zipWithIndex.map { case (v, i) => new OutlierPoint("vector-" + i, i, Array(v)) }

  @Test def testOutlierInternals(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val df = Seq((0L, "a", 1.0), (1L, "b", 2.0)).toDF("n", "s", "d")
    // Only n and d are kept: " s" with its space, the string column s and the unknown x are left
    // out.
    assertArrayEquals(Array[AnyRef]("n", "d"), DatasetParamsFacade.selectColumns(df.schema, Array("n", " s", "s", "d", "x")).asInstanceOf[Array[AnyRef]])

    val p = points
    assertEquals(2.5, DatasetParamsFacade.meanDistance(DatasetParamsFacade.buildNeighbors(p, 2, "欧式距离")), 1e-9)
    assertEquals(2L, DatasetParamsFacade.countWithinDistance(p, 2, 2.0, "欧式距离"))
    DatasetParamsFacade.markTopNOutliers(p, 1, 1, "欧式距离")
    // Only point 3, the farthest from its nearest neighbour, is marked.
    assertEquals(Seq(false, false, true), p.map(_.getOutlierStatus).toSeq)

    val q = points
    DatasetParamsFacade.computeLof(q, 1, 1, "欧式距离")
    // With one neighbour the factors are 1, 1 and 2, as worked in OutlierDetectionOperatorTest.
    assertEquals(Seq(1.0, 1.0, 2.0), q.map(_.getMaxLOF).toSeq)
    val r = points
    DatasetParamsFacade.markDistanceOutliers(r, 2.0, 0.5, "欧式距离", 3L)
    assertEquals(Seq(false, false, true), r.map(_.getOutlierStatus).toSeq)
  }
}
