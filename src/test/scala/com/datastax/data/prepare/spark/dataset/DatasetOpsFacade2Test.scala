/*
 * Runs a chain of trade transforms on buy trades of one security: filter by volume, collect the
 * account list per date, roll the lists over two dates, then merge and explode them. It finally
 * checks that buildIdHistory does the same in one call.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.Test

class DatasetOpsFacade2Test {

  @Test def testTradeTransforms(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val trades = Seq(("600000", "2020-01-02", "B", "u1", "50"), ("600000", "2020-01-02", "B", "u2", "80"),
      ("600000", "2020-01-02", "B", "u3", "5"), ("600000", "2020-01-03", "B", "u1", "20"))
      .toDF(DatasetOpsFacade2.secCodeColumnName, DatasetOpsFacade2.tradeDateColumnName, DatasetOpsFacade2.tradeDirectionColumnName,
        DatasetOpsFacade2.shareholderAcctColumnName, DatasetOpsFacade2.tradeVolumeColumnName)
    // Of the volumes 50, 80, 5 and 20, only the trade of 5 is dropped.
    val big = DatasetOpsFacade2.filterByValue(trades, "Trad_vol", 10)
    assertEquals(3, big.count())
    val lists = DatasetOpsFacade2.rename(DatasetOpsFacade2.groupCollectList(big, Array("Sec_code", "Trad_date"), Array("shr_acct")),
      "collect_list(shr_acct)", "ids")
    // A constant k serves as both grouping arguments, so all dates share one window ordered by
    // Trad_date. With size 2, the lists of 01-02 and 01-03 combine into u1,u2, while 01-03 has no
    // later date and keeps u1.
    val rolled = DatasetOpsFacade2.rollingCollectList(lists.withColumn("k", org.apache.spark.sql.functions.lit(1)),
      "Sec_code", "k", "k", "Trad_date", "ids", 2)
    val merged = DatasetOpsFacade2.concatArrays(rolled, "ids")
    assertEquals(Seq("2020-01-02:u1,u2", "2020-01-03:u1"), DatasetOpsFacade2.sortBy(merged, "Trad_date").collect()
      .map(r => r.getAs[String]("Trad_date") + ":" + r.getAs[Seq[String]]("ids").sorted.mkString(",")).toSeq)
    // Three ids in all: two on the first date and one on the second.
    assertEquals(3, DatasetOpsFacade2.explodeColumn(merged, "ids").count())
    // each date's ids joined with those of the next date of the same code and direction
    val moreTrades = trades.union(Seq(("600000", "2020-01-03", "B", "u4", "30")).toDF(trades.columns: _*))
    assertEquals(Seq("2020-01-02:u1,u2,u4", "2020-01-03:u1,u4"), DatasetOpsFacade2.buildIdHistory(moreTrades, 10,
      "Sec_code", "shr_acct", "Trad_date", "Trad_dirc", "Trad_vol").orderBy("Trad_date").collect()
      .map(r => r.getAs[String]("Trad_date") + ":" + r.getAs[Seq[String]]("shr_acct").sorted.mkString(",")).toSeq)
  }
}
