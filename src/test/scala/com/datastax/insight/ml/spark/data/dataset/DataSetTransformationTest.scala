package com.datastax.insight.ml.spark.data.dataset

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow._

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class DataSetTransformationTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  /**
   * Two data sets joined on keys of the same name (3), then a transformer vertex (4) running its
   * members as a chain: filter (5), then select (6); 7 appends the rows, once though the join has
   * two inputs; 8 aggregates the join by a map given as text.
   */
  @Test def testJoinOnEqualKeyNamesThenTransformerChain(): Unit = {
    val out = new File(tmp.getRoot, "out")
    val max = new File(tmp.getRoot, "max")
    val flow = new TestFlow()
      .node(1, "DatumLoader.load", L, register(write(tmp.getRoot, "people.csv", "id,name", "1,ann", "2,bob", "3,cid")))
      .node(2, "DatumLoader.load", L, register(write(tmp.getRoot, "ages.csv", "id,age", "1,31", "2,27", "3,45")))
      .node(3, "ml.DataSetTransformation.join", DS, OUT, DS, OUT, S, "id", S, "id", S, "inner")
      .container(4, "TransformationHandler.transform", "transformer", "5;6", DS, "${output}._1")
      .node(5, "ml.DataSetTransformation.filter", DS, "transformer.data", S, "age > 30")
      .node(6, "ml.DataSetTransformation.select", DS, "transformer.data", S, "name;age * 2 AS twice")
      .node(7, "DataSetWriter.save", DS, OUT, S, "json", S, "append", S, out.getAbsolutePath)
      .node(8, "ml.DataSetTransformation.agg", DS, OUT, "java.util.Map", "{\"age\":\"max\"}")
      .node(9, "DataSetWriter.save", DS, OUT, S, "json", S, "overwrite", S, max.getAbsolutePath)
      .chain(0, 1).chain(0, 2).edge(1, 3, 0, 0).edge(2, 3, 0, 1).chain(3, 4, 7).chain(3, 8, 9)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    val rows = TestFlow.spark().read.json(out.getAbsolutePath).collect().map(r => r.getAs[String]("name") -> r.getAs[Long]("twice"))
    assertEquals(Seq("ann" -> 62L, "cid" -> 90L), rows.toSeq.sorted)
    assertEquals(45L, TestFlow.spark().read.json(max.getAbsolutePath).head().getAs[Long]("max(age)"))
  }
}
