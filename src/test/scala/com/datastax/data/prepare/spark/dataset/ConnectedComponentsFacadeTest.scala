/*
 * Checks that edges given as "a,b" strings, with a null among them, are grouped into connected
 * components, each returned as ids joined by ";".
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.insight.TestFlow
import org.apache.spark.api.java.JavaSparkContext
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.collection.JavaConverters._

class ConnectedComponentsFacadeTest {

  @Test def testFindsComponents(): Unit = {
    val jsc = JavaSparkContext.fromSparkContext(TestFlow.spark().sparkContext)
    // Ids within a component and the components themselves are sorted before comparing, so the
    // check does not depend on the order they come back in.
    val found = ConnectedComponentsFacade.findComponents(jsc, Seq("1,2", "2,3", null, "4,5").asJava).asScala
    assertEquals(Seq("1;2;3", "4;5"), found.map(_.split(";").sorted.mkString(";")).sorted)
  }
}
