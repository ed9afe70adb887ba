/*
 * Checks merging of frequent item sets on a small table, then runs FP-growth per group and reads
 * back the CSV written for one group.
 */
package com.datastax.data.prepare.spark.dataset

import java.io.File

import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class DatasetOpsFacadeTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /** Item sets sharing at least half of the smaller one merge; single items are dropped. */
  @Test def testFrequentItemsPerGroup(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val sets = Seq(Seq("a", "b", "c"), Seq("b", "c", "d"), Seq("x"), Seq("p", "q")).toDF("items")
    // {a,b,c} and {b,c,d} share two items, at least half of three, so they merge into a,b,c,d; {x}
    // is dropped as a single item and {p,q} stays.
    assertEquals(Seq("a,b,c,d", "p,q"), DatasetOpsFacade.mineFrequentItems(spark, sets, 0.5, 2)
      .collect().map(_.getSeq[String](0).sorted.mkString(",")).toSeq.sorted)

    val baskets = Seq(("g1", Seq("a", "b")), ("g1", Seq("a", "b", "c")), ("g2", Seq("x", "y"))).toDF("g", "items")
    val out = new File(folder.getRoot, "fp").getPath
    // Results go as CSV with a header under out, one folder per group; only out/g1 is read back.
    DatasetOpsFacade.runFpGrowthPerGroup(spark, baskets, "g", "items", 0.5, 0, 1L, 0.5, 2, out)
    assertEquals(Seq("g1:a;b;c"), spark.read.option("header", "true").csv(out + "/g1").collect()
      .map(r => r.getString(0) + ":" + r.getString(1).split(";").sorted.mkString(";")).toSeq)
  }
}
