/*
 * Runs RDDTransformation both as flow nodes and directly. In the flow a Dataset becomes a JavaRDD,
 * which is then deduplicated and counted. Called directly, lpRDD parses a ';'-separated line into
 * a labeled point.
 */
package com.datastax.data.prepare.spark.rdd

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.insight.TestFlow
import org.apache.spark.api.java.JavaSparkContext
import org.apache.spark.mllib.linalg.Vectors
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

import scala.collection.JavaConverters._

class RDDTransformationTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testRddOperationsAsFlow(): Unit = {
    val path = json(folder.getRoot, """{"v":1}""", """{"v":2}""", """{"v":1}""")
    // The flow's run result is the last node's count: three rows with two distinct values of v
    // give 2.
    val count = new TestFlow().node(1, "DataSetLoader.file", S, "json", S, path)
      .node(2, "prepare.DataSetTransformation.toJavaRDD", D, "${output}")
      .node(3, "prepare.RDDTransformation.distinct", "org.apache.spark.api.java.JavaRDD", "${output}", I, "0")
      .node(4, "prepare.RDDTransformation.count", "org.apache.spark.api.java.JavaRDD", "${output}", B, "false", "long", "0", Dbl, "0")
      .chain(0, 1, 2, 3, 4).run()
    assertEquals(2L, count)
  }

  @Test def testLabeledPointsTakeFeaturesAfterTheLabel(): Unit = {
    val jsc = JavaSparkContext.fromSparkContext(TestFlow.spark().sparkContext)
    // The first field is the label and the rest are the features, so "1;2;3" gives label 1.0 and
    // the vector (2, 3).
    val points = RDDTransformation.lpRDD(jsc.parallelize(Seq("1;2;3").asJava), ";").collect().asScala
    assertEquals(1.0, points.head.label, 0)
    assertEquals(Vectors.dense(2, 3), points.head.features)
  }
}
