/*
 * Runs the binning components through flows on generated JSON records and checks the bin each
 * value lands in. Results are ordered by i before reading, so each expected sequence lines up with
 * i = 1..9. A separate test builds twelve records to check the labels of user-defined bins.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class DataBinningOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  // rows i = 1..9: v = w = i, n = null for i <= 2 else i - 2, e = 5
  private def data = json(folder.getRoot, (1 to 9).map(i =>
    s"""{"i":$i,"v":$i,"w":$i,${if (i <= 2) "" else s""""n":${i - 2},"""}"e":5}"""): _*)

  private def byRow(ds: org.apache.spark.sql.Dataset[_], col: String) =
    // String.valueOf turns a null cell into "null", which the expectations for column n rely on.
    ds.toDF().orderBy("i").select(col).collect().map(r => String.valueOf(r.get(0))).toSeq

  /** Size and frequency binning; boundaries, nulls, an all-equal column, a column two sets pick. */
  @Test def testBasicDiscretize(): Unit = {
    val result = runOn(data, "DataBinningOperator.basicDiscretize", JA, """[
      {"selector":"Attribute Name","selectorValue":"v","method":"大小离散化","methodValue":"3"},
      {"selector":"Attribute Name","selectorValue":"v;w","method":"频率离散化","methodValue":"2"},
      {"selector":"Attribute Name","selectorValue":"n","method":"大小离散化","methodValue":"3"},
      {"selector":"Attribute Name","selectorValue":"e","method":"大小离散化","methodValue":"2"}]""")
    // v = 1..9 in three bins of equal width 8/3 puts 1-3 in 0, 4-6 in 1 and 7-9 in 2; v is also
    // named by the frequency entry yet keeps this first result.
    assertEquals(Seq("0.0", "0.0", "0.0", "1.0", "1.0", "1.0", "2.0", "2.0", "2.0"), byRow(result, "v"))
    // w, picked only by the frequency entry, splits into two bins of near-equal count: the four
    // lowest values in 0, the other five in 1.
    assertEquals(Seq("0.0", "0.0", "0.0", "0.0", "1.0", "1.0", "1.0", "1.0", "1.0"), byRow(result, "w"))
    // Rows 1 and 2 have no n and stay null; only the seven present values are binned.
    assertEquals(Seq("null", "null", "0.0", "1.0", "1.0", "1.0", "2.0", "2.0", "2.0"), byRow(result, "n"))
    // Every e is 5, so there is no range to split and the column keeps its value.
    assertEquals(Seq.fill(9)("5"), byRow(result, "e"))
  }

  @Test def testBinDiscretizeWithOwnBounds(): Unit = {
    // Between the own bounds 3 and 7, two bins of width 2 take 3-4 as 1 and 5-6 as 2; values below
    // 3 get 0 and values from 7 up get 3.
    val result = runOn(data, "DataBinningOperator.binDiscretize", JA, """[{"selector":"Regular Expression",
      "selectorValue":"v","method":"分级离散化","methodValue":"2","selectMethodValue":"true",
      "optionValue":{"minValue":"3","maxValue":"7"}}]""")
    assertEquals(Seq("0.0", "0.0", "1.0", "1.0", "2.0", "2.0", "3.0", "3.0", "3.0"), byRow(result, "v"))
  }

  /** Labels of twelve user bins (bucket indices up to 11), on data read in two partitions. */
  @Test def testUserDefineDiscretizeLabels(): Unit = {
    // x = k.5 for k = 0..11, so each value lies just above one upper limit: 0.5 is under 1, and
    // 11.5 is above the last limit 11.
    val path = json(folder.getRoot, (0 to 11).map(k => s"""{"i":$k,"x":$k.5}"""): _*)
    // Eleven classes with upper limits 1..11; a value above the last one is labelled "Infinity",
    // as the expected last row shows.
    val bins = (1 to 11).map(k => s"""{"className":"c$k","upperLimit":"$k"}""").mkString(",")
    val result = runOn(path, "DataBinningOperator.userDefineDiscretize", JA,
      s"""[{"selector":"Attribute Name","selectorValue":"x","method":"自定义离散化","optionValue":[$bins]}]""")
    assertEquals((1 to 11).map("c" + _) :+ "Infinity", byRow(result, "x"))
  }
}
