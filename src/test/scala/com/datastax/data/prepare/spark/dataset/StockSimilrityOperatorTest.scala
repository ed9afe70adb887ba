package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow
import org.apache.spark.sql.{Dataset, Row}
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class StockSimilrityOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  private def trade(acct: String, date: String) =
    s"""{"acct":"$acct","code":"600000","date":"$date","dirc":"B","mkt":"1"}"""

  private def dynamic(path: String, temp: String) = runOn(path, "StockSimilrityOperator.computeSim",
    S, "acct", S, "code", S, "date", S, "dirc", B, "true", S, "maximum_best_match", Dbl, "1", I, "3",
    S, "mkt", S, "1", S, temp, S, "1")

  /**
   * One account per batch, with checkpoints in the temp folder; one trade each on the same day
   * gives 100 / (1 + 0.5). A second run there with fewer accounts reads only its own batches; its
   * two accounts traded one day apart across a year end (100/e rounds to 37: 37 / 1.5).
   */
  @Test def testDynamicSimilarityInBatches(): Unit = {
    val temp = "file://" + folder.newFolder("temp").getPath
    val three = json(folder.getRoot, trade("A", "2020-03-02"), trade("B", "2020-03-02"), trade("C", "2020-03-02"))
    assertEquals(Seq("66.667", "66.667", "66.667"), column(dynamic(three, temp), "similarity").sorted)
    val two = json(folder.getRoot, trade("A", "2020-12-31"), trade("B", "2021-01-01"))
    val result = dynamic(two, temp)
    assertEquals(Seq("24.667"), column(result, "similarity"))
    assertEquals(Seq("A", "B"), (column(result, "acct_1") ++ column(result, "acct_2")).sorted)
  }

  /**
   * Same mobile (30), ID prefix (20), agent and branch (25), open date (25). Open dates in a form
   * not read (s4, s5) score nothing: 30 + 18.75 stays below 50.
   */
  @Test def testStaticSimilarity(): Unit = {
    def account(id: String, mob: String, idNo: String, net: String, open: String) =
      s"""{"sec":"$id","mob":"$mob","tel":"t$id","addr":"a$id","email":"e$id","idno":"$idNo","agt":"g1","net":"$net","open":"$open"}"""
    val path = json(folder.getRoot, account("s1", "139", "1101011990", "n1", "2018-05-01"),
      account("s2", "139", "1101019999", "n1", "2018-05-01"), account("s3", "", "9901011990", "n2", "2018-05-04"),
      account("s4", "150", "55", "n4", "20180501"), account("s5", "150", "55", "n5", "20190917"))
    val result = runOn(path, "StockSimilrityOperator.computeStaticSim", S, "sec", S, "mob", S, "tel", S, "addr",
      S, "email", S, "idno", S, "agt", S, "net", S, "open", Dbl, "50")
    assertEquals(Seq("s1,s2,100.0"), rows(result.select("sec_1", "sec_2", "similarity")))
  }

  /** DatumLoader reads the open dates as timestamps; they score as the same dates given as text. */
  @Test def testStaticSimilarityOfLoadedDates(): Unit = {
    val path = MlFlow.write(folder.getRoot, "accounts.csv", "sec,mob,tel,addr,email,idno,agt,net,open",
      "s1,139,t,a,e,1101011990,g1,n1,2018-05-01", "s2,139,t,a,e,1101011990,g1,n1,2018-05-03")
    val result = new TestFlow().node(1, "DatumLoader.load", MlFlow.L, MlFlow.register(path))
      .node(2, "StockSimilrityOperator.computeStaticSim", D, "${output}", S, "sec", S, "mob", S, "tel", S, "addr",
        S, "email", S, "idno", S, "agt", S, "net", S, "open", Dbl, "50")
      .chain(0, 1, 2).run().asInstanceOf[Dataset[Row]]
    val text = Seq("139", "t", "a", "e", "1101011990", "g1", "n1")
    assertEquals(PipelineFacade.computeRecordSimilarity(text :+ "2018-05-01", text :+ "2018-05-03"),
      result.select("similarity").head().getDouble(0), 0)
  }
}
