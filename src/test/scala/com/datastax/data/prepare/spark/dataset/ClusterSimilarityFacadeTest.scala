package com.datastax.data.prepare.spark.dataset

import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.Test

class ClusterSimilarityFacadeTest {

  /** The most similar pair (85.0, highest as a number) forms the first cluster. */
  @Test def testClusterUntilThreshold(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val pairs = Seq(("a", "b", "9.5"), ("c", "d", "85.0"), ("e", "f", "10.0")).toDF("x", "y", "sim")
    val result = ClusterSimilarityFacade.clusterUntilThreshold(pairs, "x", "y", "sim", 1, 50, 1)
    assertEquals(Seq("10.0,e;f", "9.5,a;b"), result.collect().map(_.mkString(",")).toSeq.sorted)
  }

  /** c joins the cluster {b, ca} with the mean of its similarities to b (20) and to ca (40). */
  @Test def testClusterSimilarityOfIdsWithinIds(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val pairs = Seq(("b", "ca", "90"), ("c", "ca", "40"), ("c", "b", "20"), ("c", "d", "5")).toDF("x", "y", "sim")
    val result = ClusterSimilarityFacade.clusterUntilThreshold(pairs, "x", "y", "sim", 1, 50, 1)
    assertEquals(Seq("30.0000,b;c;ca", "5,c;d"), result.collect()
      .map(r => r.getString(0) + "," + r.getString(1).split(";").sorted.mkString(";")).toSeq.sorted)
  }
}
