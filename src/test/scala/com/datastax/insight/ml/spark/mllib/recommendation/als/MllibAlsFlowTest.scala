/*
 * Exercises the ALS steps end to end. Each test builds a TestFlow of named steps whose arguments
 * alternate a type name and a value, runs it, and reads the results that MllibSteps.keep nodes
 * stored in the shared KEPT map under string keys. The @Before method registers the steps and
 * empties KEPT, so a key left by one test cannot satisfy another's assertions. Rating files are
 * written into a JUnit temporary folder, and each flow result is checked against the same call
 * made directly on the trained model.
 */
package com.datastax.insight.ml.spark.mllib.recommendation.als

import java.io.File
import java.nio.file.Files

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.api.java.JavaRDD
import org.apache.spark.mllib.recommendation.{MatrixFactorizationModel, Rating}
import org.apache.spark.rdd.RDD
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Before, Rule, Test}

class MllibAlsFlowTest {

  /**
   * Type names placed before each argument value in node calls, as in node(1, step, S, path),
   * which passes one String argument.
   */
  private val S = "java.lang.String"
  private val O = "java.lang.Object"
  private val I = "int"
  private val RDD_ = "org.apache.spark.api.java.JavaRDD"
  private val MODEL = "org.apache.spark.mllib.recommendation.MatrixFactorizationModel"
  // users 1-3 and products 10, 20, 30; a 0 rating is not relevant to RankingMetricsWrapper
  private val RATINGS = "1::10::5\n1::20::4\n1::30::0\n2::10::4\n2::20::5\n2::30::1\n3::10::0\n3::20::1\n3::30::5\n"

  /**
   * The rule method returns this same instance, so the files that file() creates sit in the folder
   * JUnit creates and deletes around each test.
   */
  private val folder = new TemporaryFolder
  @Rule def tmp: TemporaryFolder = folder

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  /**
   * Writes the text as UTF-8 into a new uniquely named file and returns the absolute path, the
   * form in which loader and train steps take their input as a String.
   */
  private def file(text: String): String = {
    val f = folder.newFile()
    Files.write(f.toPath, text.getBytes("UTF-8"))
    f.getAbsolutePath
  }

  /**
   * Sorts by each tuple's string form so the comparison does not depend on partition order; for
   * example "(1,10,5.0)" comes before "(2,20,3.5)".
   */
  private def ratings(key: String): Seq[(Int, Int, Double)] =
    KEPT.get(key).asInstanceOf[JavaRDD[Rating]].collect().asScala.map(r => (r.user, r.product, r.rating)).sortBy(_.toString)

  /**
   * The default layout reads user::product::rating and drops the fourth field. The given layout
   * splits on ";" and names the columns, so "10;1;4" becomes user 1, product 10, rating 4.0.
   */
  @Test def testRatingRddLoaderReadsDefaultAndGivenLayouts(): Unit = {
    new TestFlow()
      .node(1, "RatingRDDLoader.fromTextFile", S, file("1::10::5::978300760\n2::20::3.5::978300761\n"))
      .node(3, "RatingRDDLoader.fromTextFile", S, file("10;1;4\n30;2;1.5\n"), S, ";", "java.lang.String[]", "product;user;rating")
      .node(4, "MllibSteps.keep", S, "default", O, "${output}")
      .node(5, "MllibSteps.keep", S, "given", O, "${output}")
      .chain(0, 1, 4).chain(0, 3, 5)
      .run()
    assertEquals(Seq((1, 10, 5.0), (2, 20, 3.5)), ratings("default"))
    assertEquals(Seq((1, 10, 4.0), (2, 30, 1.5)), ratings("given"))
  }

  @Test def testAlsTrainsSavesLoadsPredictsAndRecommends(): Unit = {
    val path = file(RATINGS)
    // Only a path under the temporary root; node 7 writes the model there and node 8 reads it
    // back.
    val saved = new File(folder.getRoot, "als").getAbsolutePath
    val flow = new TestFlow()
      .node(1, "RatingRDDLoader.fromTextFile", S, path)
      .node(2, "mllib.ALSWrapper.train", RDD_, "${output}", I, "2", I, "10", "double", "0.01", I, "-1")
      .node(3, "mllib.ALSWrapper.train", RDD_, "${output}", I, "2", I, "10", I, "1")
      .node(4, "mllib.ALSWrapper.train", S, path, I, "2", I, "10", I, "1")
      .node(6, "mllib.ALSWrapper.train", S, path, S, "", "java.lang.String[]", "user;product;rating", I, "2", I, "10", I, "1")
      .node(7, "mllib.ALSWrapper.saveModel", MODEL, "${output}", S, saved)
      .node(8, "mllib.ALSWrapper.loadModel", S, saved)
      .node(9, "mllib.ALSWrapper.predict", MODEL, "${output}", I, "1", I, "20")
      .node(10, "MllibSteps.userProducts", S, "1 20|3 30|9 10")
      .node(11, "mllib.ALSWrapper.predict", MODEL, "${output}._1", "org.apache.spark.api.java.JavaPairRDD", "${output}._2")
      .node(12, "mllib.ALSWrapper.recommendProducts", MODEL, "${output}", I, "1", I, "2")
      .node(13, "mllib.ALSWrapper.recommendUsers", MODEL, "${output}", I, "30", I, "2")
      .node(14, "mllib.ALSWrapper.recommendProductsForUsers", MODEL, "${output}", I, "2")
      .node(15, "mllib.ALSWrapper.recommendUsersForProducts", MODEL, "${output}", I, "2")
      .chain(0, 1, 2, 7, 8, 9).chain(1, 3).chain(0, 4).chain(0, 6).chain(0, 10).edge(8, 11, 0, 0).edge(10, 11, 0, 1)
      .chain(8, 12).chain(8, 13).chain(8, 14).chain(8, 15)
    // Adds a keep node with id 100 + id after each listed node, storing the first element of that
    // node's output under the id as a string; the offset keeps these ids clear of the flow's own
    // ids, which stop at 15.
    for (id <- Seq(2, 3, 4, 6, 8, 9, 11, 12, 13, 14, 15)) {
      flow.node(100 + id, "MllibSteps.keep", S, id.toString, O, "${output}._1").chain(id, 100 + id)
    }
    flow.run()
    // Status 0 is checked first so a failed step shows up here rather than as a missing KEPT
    // entry.
    assertEquals(Integer.valueOf(0), flow.status())

    // Node 2's model is the reference. Node 9 predicts from the model after the save and load in 7
    // and 8, so a matching value shows the factors survived the round trip.
    val trained = KEPT.get("2").asInstanceOf[MatrixFactorizationModel]
    for (form <- Seq("3", "4", "6")) assertEquals(2, KEPT.get(form).asInstanceOf[MatrixFactorizationModel].rank)
    assertEquals(trained.predict(1, 20), KEPT.get("9").asInstanceOf[Double], 1e-9)
    // user 9 was never rated: that pair gives no prediction
    val many = KEPT.get("11").asInstanceOf[JavaRDD[Rating]].collect().asScala.map(r => (r.user, r.product) -> r.rating).toMap
    assertEquals(Set((1, 20), (3, 30)), many.keySet)
    assertEquals(trained.predict(3, 30), many((3, 30)), 1e-9)
    assertEquals(trained.recommendProducts(1, 2).map(_.product).toSeq, KEPT.get("12").asInstanceOf[Array[Rating]].map(_.product).toSeq)
    assertEquals(trained.recommendUsers(30, 2).map(_.user).toSeq, KEPT.get("13").asInstanceOf[Array[Rating]].map(_.user).toSeq)
    // Both RDDs are expected to hold three entries, one for each of the three users or the three
    // products, each with two recommendations.
    for (all <- Seq("14", "15")) {
      val recs = KEPT.get(all).asInstanceOf[RDD[(AnyRef, Array[Rating])]].collect()
      assertEquals(3, recs.length)
      assertTrue(recs.forall(_._2.length == 2))
    }
  }

  /**
   * Both metric nodes take the model from node 2 as input 0 and the loaded ratings from node 1 as
   * input 1. The test then recomputes r2 and mean average precision from the kept model and
   * compares them with the values the flow recorded.
   */
  @Test def testRatingAndRankingMetricsGiveSparkTheirPairsInOrder(): Unit = {
    val flow = new TestFlow()
      .node(1, "RatingRDDLoader.fromTextFile", S, file(RATINGS))
      .node(2, "mllib.ALSWrapper.train", RDD_, "${output}", I, "2", I, "10", "double", "0.01", I, "-1")
      .node(3, "RatingMetrics.evaluation", MODEL, "${output}._1", RDD_, "${output}._2")
      .node(4, "RankingMetricsWrapper.evaluation", MODEL, "${output}._1", RDD_, "${output}._2")
      .node(5, "MllibSteps.keep", S, "model", O, "${output}")
      .chain(0, 1, 2, 5).edge(2, 3, 0, 0).edge(1, 3, 0, 1).edge(2, 4, 0, 0).edge(1, 4, 0, 1)
    flow.run()
    val model = KEPT.get("model").asInstanceOf[MatrixFactorizationModel]
    // Each line becomes [user, product, rating] as doubles, for example "1::20::4" gives [1.0,
    // 20.0, 4.0].
    val data = RATINGS.trim.split("\n").map(_.split("::").map(_.toDouble))

    // r2 against the variance of the observed ratings
    val observed = data.map(_(2))
    val mean = observed.sum / observed.length
    // r2 is 1 minus the squared prediction error over the squared spread around the mean; here the
    // mean rating is 25 / 9.
    val r2 = 1 - data.map(d => math.pow(model.predict(d(0).toInt, d(1).toInt) - d(2), 2)).sum / observed.map(o => math.pow(o - mean, 2)).sum
    // mean average precision of each user's ten recommendations against the products rated above 0
    val map = model.recommendProductsForUsers(10).collect().map { case (user, recs) =>
      val relevant = data.filter(d => d(0) == user && d(2) > 0).map(_(1).toInt).toSet
      // Pairs each relevant product's position in the list with its count among hits. If user 1's
      // list is 20, 30, 10, the hits are (0, 0) and (2, 1), giving (1 / 1 + 2 / 3) / 2 = 5 / 6.
      val hits = recs.map(_.product).zipWithIndex.filter(p => relevant(p._1)).map(_._2).zipWithIndex
      hits.map { case (rank, n) => (n + 1.0) / (rank + 1) }.sum / relevant.size
    }.sum / 3

    // The flow's metrics are looked up by its flow id and the metric name.
    assertEquals(r2, MllibSteps.metric(flow.flowId, "r2"), 1e-9)
    assertEquals(map, MllibSteps.metric(flow.flowId, "mean_average_precision"), 1e-9)
  }
}
