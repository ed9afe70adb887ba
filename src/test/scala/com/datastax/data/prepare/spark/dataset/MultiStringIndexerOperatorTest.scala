/*
 * Indexes two string columns into ci and di in one flow. The more frequent value gets 0.0, so a,
 * which appears twice, is 0.0 in c, and y, which appears twice, is 0.0 in d.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class MultiStringIndexerOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testIndexesColumns(): Unit = {
    val path = json(folder.getRoot, """{"c":"a","d":"x"}""", """{"c":"a","d":"y"}""", """{"c":"b","d":"y"}""")
    val result = runOn(path, "MultiStringIndexerOperator.multiStringIndexer", S, "c;d", S, "ci;di")
    assertEquals(Seq("a,x,0.0,1.0", "a,y,0.0,0.0", "b,y,1.0,0.0"), rows(result))
  }
}
