package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

/**
 * Points 0, 1 and 3 on a line. Nearest-neighbour distances 1, 1, 2; with one neighbour the
 * reachability densities are 1, 1 and 1/2, so the local outlier factors are 1, 1 and 2.
 */
class OutlierDetectionOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testOutlierKinds(): Unit = {
    val path = json(folder.getRoot, """{"v":0,"s":"a"}""", """{"v":1,"s":"b"}""", """{"v":3,"s":"c"}""")
    // the top point by mean distance to its nearest neighbour; "s" is not numeric and is ignored
    assertEquals(Seq("false,a,0", "false,b,1", "true,c,3"), rows(runOn(path,
      "OutlierDetectionOperator.distanceOutlier", S, "v;s", I, "1", I, "1", S, "欧式距离").select("Outlier", "s", "v")))
    // points with at least half of all points at distance 2 or more
    assertEquals(Seq("false,a", "false,b", "true,c"), rows(runOn(path,
      "OutlierDetectionOperator.densitiesOutlier", S, "v", Dbl, "2", Dbl, "0.5", S, "平方距离").select("Outlier", "s")))
    assertEquals(Seq("1.0,a", "1.0,b", "2.0,c"), rows(runOn(path,
      "OutlierDetectionOperator.LOFOutlier", S, "v", I, "1", I, "1", S, "欧式距离").select("Outlier", "s")))
  }

  /** The same points with a second column of zeros; the assembler gives (0, 0) as a sparse vector. */
  @Test def testRowsOfZeros(): Unit = {
    val path = json(folder.getRoot, """{"v":0,"w":0,"s":"a"}""", """{"v":1,"w":0,"s":"b"}""", """{"v":3,"w":0,"s":"c"}""")
    assertEquals(Seq("1.0,a", "1.0,b", "2.0,c"), rows(runOn(path,
      "OutlierDetectionOperator.LOFOutlier", S, "v;w", I, "1", I, "1", S, "欧式距离").select("Outlier", "s")))
  }

  /** Cosine distance 1 - similarity: 0 between (1, 0) and (2, 0), 1 from either to (0, 1). */
  @Test def testCosineDistance(): Unit = {
    val path = json(folder.getRoot, """{"v":1,"w":0,"s":"a"}""", """{"v":2,"w":0,"s":"b"}""", """{"v":0,"w":1,"s":"c"}""")
    assertEquals(Seq("false,a", "false,b", "true,c"), rows(runOn(path,
      "OutlierDetectionOperator.densitiesOutlier", S, "v;w", Dbl, "0.5", Dbl, "0.5", S, "反余弦距离").select("Outlier", "s")))
  }
}
