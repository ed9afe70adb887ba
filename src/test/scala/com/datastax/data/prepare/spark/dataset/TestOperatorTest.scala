/*
 * Chains a JSON load through TestOperator.println, writeMidData and writeDataByGroupCol in one
 * TestFlow, each node taking the previous node's output. It then reads the written folders back
 * with the shared Spark session to check what the two write nodes stored.
 */
package com.datastax.data.prepare.spark.dataset

import java.io.File

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class TestOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testPrintAndWrite(): Unit = {
    val path = json(folder.getRoot, """{"g":"x","v":1}""", """{"g":"y","v":2}""", """{"g":"x","v":3}""")
    val copy = new File(folder.getRoot, "copy").getPath
    val groups = new File(folder.getRoot, "groups").getPath
    // The last node writes partitioned by g, so the x rows land under groups/g=x; Spark stores the
    // partition value in the folder name, not in the files.
    new TestFlow().node(1, "DataSetLoader.file", S, "json", S, path)
      .node(2, "TestOperator.println", D, "${output}", S, "hello")
      .node(3, "TestOperator.writeMidData", D, "${output}", S, "Overwrite", S, "csv", B, "true", S, copy)
      .node(4, "TestOperator.writeDataByGroupCol", D, "${output}", S, "g", S, "Overwrite", S, "json", B, "false", S, groups, I, "0")
      .chain(0, 1, 2, 3, 4).run()
    val spark = TestFlow.spark()
    // The copy was written with a header, so reading it with header true recovers columns g and v,
    // both as strings.
    assertEquals(Seq("x,1", "x,3", "y,2"), rows(spark.read.option("header", "true").csv(copy)))
    // Reading the g=x subfolder on its own yields only v, with 1 and 3 from the two x rows.
    assertEquals(Seq("1", "3"), column(spark.read.json(groups + "/g=x"), "v").sorted)
  }
}
