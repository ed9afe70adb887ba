package com.datastax.data.prepare.spark.dataset

import java.io.File

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class StockBasicOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /**
   * (a,b) merges first: its neighbours average to (a_b,c,0.3); then (c,d): (c_d,a_b,0.15) is the
   * last pair left, written as one merged item.
   */
  @Test def testMergesMostSimilarPairs(): Unit = {
    val path = json(folder.getRoot, """{"x":"a","y":"b","sim":0.9}""", """{"x":"a","y":"c","sim":0.2}""",
      """{"x":"b","y":"c","sim":0.4}""", """{"x":"c","y":"d","sim":0.8}""")
    val temp = folder.newFolder("temp")
    // This marker file is created beforehand; the last assertion checks that the operator leaves
    // existing content of its temp folder in place.
    new File(temp, "keep").createNewFile()
    val result = runOn(path, "StockBasicOperator.hierClusteringAlgo", S, "x", S, "y", S, "sim", Dbl, "0.5", Dbl, "0.1",
      S, "file://" + temp.getPath)
    val row = result.head()
    assertEquals(1, result.count())
    assertEquals(0.15, row.getDouble(0), 1e-9)
    // Column 0 holds the similarity of the last pair and column 1 the merged item names, each name
    // ending in ';'.
    assertEquals("c_d_a_b;", row.getString(1))
    assertTrue(new File(temp, "keep").exists())
  }
}
