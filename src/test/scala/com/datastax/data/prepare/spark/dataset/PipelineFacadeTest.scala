package com.datastax.data.prepare.spark.dataset

import com.datastax.insight.TestFlow
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

class PipelineFacadeTest {

  /** Each trade day scores 100 / e^gap (3 decimals) against the closest day of the other list. */
  @Test def testTradeDaySimilarity(): Unit = {
    assertEquals(80.0, PipelineFacade.computeTradeDaySimilarity(Seq("7000", "7001"), Seq("7000", "7001"), 0), 0)
    assertEquals(100.5, PipelineFacade.computeTradeDaySimilarity(Seq("7000", "7001"), Seq("7000", "7001"), 1), 0)
    // 7000 -> 100, 7003 -> 100/e^2 = 13.534 against 7001; the other way 100 and 36.788
    assertEquals(math.max(113.534 / 2.5, 136.788 / 2.5), PipelineFacade.computeTradeDaySimilarity(Seq("7000", "7003"), Seq("7000", "7001"), 0), 1e-3)
  }

  @Test def testRecordSimilarity(): Unit = {
    val a = Seq("139", "", "", "", "1101011990", "g1", "n1", "2018-05-01")
    assertEquals(100.0, PipelineFacade.computeRecordSimilarity(a, a), 0)
    // ID numbers sharing 4 characters give 18, another branch 18.75, open dates 2 days apart 16
    assertEquals(52.75, PipelineFacade.computeRecordSimilarity(a, Seq("138", "", "", "", "1101991990", "g1", "n2", "2018-05-03")), 1e-9)
    assertTrue(PipelineFacade.isMissingValue("null", "x"))
  }

  /** The similarity of the plain (not batched) computation; one trade each on the same day. */
  @Test def testTradeSimilarity(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val trades = Seq(("A", "600000", "2020-03-02", "B", "1"), ("B", "600000", "2020-03-02", "B", "1"),
      ("C", "600000", "2020-03-20", "B", "1")).toDF("acct", "code", "date", "dirc", "mkt")
    val result = PipelineFacade.computeTradeSimilarity(spark, trades, "acct", "code", "date", "dirc", true, 0, 1.0, 3, "mkt", "1")
    assertEquals(Seq("B,A,66.667"), result.collect().map(_.mkString(",")).toSeq)
  }
}
