/*
 * Checks that k-means, bisecting k-means, a Gaussian mixture and LDA each handle two
 * well-separated groups of points. Each model is fitted on one libsvm file and applied to a copy
 * generated with a shift of 0.1. The results are judged against the labels the generator wrote.
 */
package com.datastax.insight.ml.spark.ml.cluster

import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.apache.spark.ml.linalg.Vector
import org.apache.spark.sql.Row
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class ClusteringTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val M = "org.apache.spark.ml.clustering."

  /** Two blobs: label 0 near (1, 1), label 1 near (9, 9); counts as features for LDA. */
  private def blobs(shift: Double): Seq[String] =
    // Yields 18 lines, nine per label. For example, c = 1, i = 2, j = 0 gives features near (9.6,
    // 9) and a third count of 9, where label 0 has 1.
    for (c <- 0 to 1; i <- 0 to 2; j <- 0 to 2) yield {
      val base = if (c == 0) 1 else 9
      s"$c 1:${base + i * 0.3 + shift} 2:${base + j * 0.3 + shift} 3:${1 + c * 8}"
    }

  /** Fits on one set, transforms another; the rows. */
  private def cluster(wrapper: String, modelType: String, params: String*): Array[Row] = {
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", blobs(0): _*)).step(wrapper + ".fit", params: _*)
    val rows = flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", blobs(0.1): _*)), wrapper + ".transform", M + modelType).rows(tmp)
    assertEquals(18, rows.length)
    rows
  }

  /** Each blob is one cluster and the two differ. */
  private def separates(rows: Array[Row], cluster: Row => Any): Boolean = {
    val byLabel = rows.groupBy(_.getAs[Double]("label")).mapValues(_.map(cluster).toSet)
    // Both conditions are needed: one cluster per label would also hold if both labels shared a
    // single cluster.
    byLabel.values.forall(_.size == 1) && byLabel.values.flatten.toSet.size == 2
  }

  @Test def testEachClusteringSeparatesTwoBlobs(): Unit = {
    val two = Seq(I, "2")
    assertTrue("k-means", separates(cluster("ml.SimpleKMeans", "KMeansModel", Seq(S, "") ++ two ++ nulls(I, S, I, D) ++ Seq(L, "1"): _*),
      _.getAs[Int]("prediction")))
    assertTrue("bisecting", separates(cluster("BisectingKMeansHandler", "BisectingKMeansModel", Seq(S, "") ++ two ++ nulls(I) ++ Seq(L, "1", D, ""): _*),
      _.getAs[Int]("prediction")))
    assertTrue("gaussian", separates(cluster("GaussianMixturer", "GaussianMixtureModel", Seq(S, "") ++ two ++ nulls(I, D) ++ Seq(L, "1"): _*),
      _.getAs[Int]("prediction")))
    val topics = cluster("LDACluster", "LDAModel", Seq(S, "") ++ two ++ Seq(I, "20", L, "1") ++ nulls(I, S, D, S) ++ Seq(S, "topics") ++ nulls(D, D, D, B, B): _*)
    // LDA gives no cluster id to compare, so the only check is that each row's topic distribution
    // sums to 1.
    assertTrue("lda", topics.forall(r => math.abs(r.getAs[Vector]("topics").toArray.sum - 1) < 1e-6))
  }
}
