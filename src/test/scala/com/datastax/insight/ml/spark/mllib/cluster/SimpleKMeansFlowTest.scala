/*
 * Clusters six 2-D points that form two clear groups using MLlib k-means with k = 2, then checks
 * the centres of the kept model.
 */
package com.datastax.insight.ml.spark.mllib.cluster

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.mllib.clustering.KMeansModel
import org.apache.spark.mllib.linalg.Vectors
import org.junit.Assert._
import org.junit.{Before, Test}

class SimpleKMeansFlowTest {

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  @Test def testKMeansFindsTheTwoGroups(): Unit = {
    new TestFlow()
      .node(1, "MllibSteps.vectors", "java.lang.String", "0 0|0 1|1 0|9 9|9 10|10 9")
      .node(2, "mllib.SimpleKMeans.train", "org.apache.spark.api.java.JavaRDD", "${output}", "int", "2", "int", "10")
      .node(3, "MllibSteps.keep", "java.lang.String", "model", "java.lang.Object", "${output}")
      .chain(0, 1, 2, 3)
      .run()
    val model = KEPT.get("model").asInstanceOf[KMeansModel]
    // The centres are (1/3, 1/3) and (28/3, 28/3). Rounding each coordinate gives (0, 0) and (9,
    // 9), and comparing sets ignores small numeric error and the order of the centres.
    assertEquals(Set(Vectors.dense(1.0 / 3, 1.0 / 3), Vectors.dense(28.0 / 3, 28.0 / 3)).map(_.toArray.map(math.rint(_)).toSeq),
      model.clusterCenters.map(_.toArray.map(math.rint(_)).toSeq).toSet)
  }
}
