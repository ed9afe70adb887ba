/*
 * Runs a flow that loads a four-row CSV, reaches its rows as a JavaRDD through the
 * ${output}.toJavaRDD member expression, removes duplicate rows and counts them. It checks both
 * the value the flow returns and its status.
 */
package com.datastax.insight.ml.spark.data.rdd

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class RDDTransformationTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  /** The rows of a data set as an RDD (its toJavaRDD member), made distinct, then counted. */
  @Test def testDistinctThenCountOnTheRowsOfADataSet(): Unit = {
    val flow = new TestFlow()
      .node(1, "DatumLoader.load", L, register(write(tmp.getRoot, "rows.csv", "a,b", "1,x", "2,y", "1,x", "3,z")))
      .node(2, "ml.RDDTransformation.distinct", "org.apache.spark.api.java.JavaRDD", "${output}.toJavaRDD", "int", "0")
      .node(3, "ml.RDDTransformation.count", "org.apache.spark.api.java.JavaRDD", OUT, "boolean", "false", "long", "0", "double", "0")
      .chain(0, 1, 2, 3)
    // Rows 1,x and 1,x are equal, so the four rows leave three after distinct; the count node's
    // value is what run returns.
    assertEquals(3L, flow.run())
    assertEquals(Integer.valueOf(0), flow.status())
  }
}
