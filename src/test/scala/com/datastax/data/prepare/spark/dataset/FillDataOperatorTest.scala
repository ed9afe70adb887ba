/*
 * Runs the missing-value component through a flow, with one entry for each fill method plus one
 * whose expression matches no column.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class FillDataOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /** The last entry's expression matches no column and leaves the data as it is. */
  @Test def testEachFillMethod(): Unit = {
    val path = json(folder.getRoot, """{"a":1,"b":10,"c":2.0,"d":1,"s":"x","z":5}""", """{"d":2}""",
      """{"a":3,"b":30,"c":4.0,"s":"y","z":7}""")
    val result = runOn(path, "FillDataOperator.imputeMissingValues", JA, """[
      {"selector":"Attribute Name","selectorValue":"a","method":"Minimum"},
      {"selector":"Attribute Name","selectorValue":"b","method":"Maximum"},
      {"selector":"Attribute Name","selectorValue":"z","method":"Zero"},
      {"selector":"Attribute Name","selectorValue":"s","method":"Value","methodValue":"none"},
      {"selector":"Attribute Name","selectorValue":"c","method":"Average"},
      {"selector":"Regular Expression","selectorValue":"d","method":"Drop Empty"},
      {"selector":"Regular Expression","selectorValue":"nomatch.*","method":"Zero"}]""")
    // Row 2 gets a = minimum 1, b = maximum 30, c = average (2+4)/2 = 3.0, s = "none" and z = 0;
    // row 3 lacks d and is dropped.
    assertEquals(Seq("1,10,2.0,1,x,5", "1,30,3.0,2,none,0"), rows(result))
  }
}
