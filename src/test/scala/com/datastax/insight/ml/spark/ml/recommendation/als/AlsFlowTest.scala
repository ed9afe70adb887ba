/*
 * Runs flows that load ratings from text with RatingLoader and train ALS through the ml wrapper.
 * Results go to MllibSteps.keep nodes, so the tests can read them from KEPT afterwards. The first
 * test checks how delimiters and column order are handled. The second fits ALS both from a
 * configured operator and directly with explicit arguments, then transforms the training data with
 * the operator's model.
 */
package com.datastax.insight.ml.spark.ml.recommendation.als

import java.nio.file.Files

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.ml.recommendation.ALSModel
import org.apache.spark.sql.{Dataset, Row}
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Before, Rule, Test}

class AlsFlowTest {

  private val S = "java.lang.String"
  private val O = "java.lang.Object"
  private val DS = "org.apache.spark.sql.Dataset"

  private val folder = new TemporaryFolder
  @Rule def tmp: TemporaryFolder = folder

  /**
   * Clearing KEPT before each test means a key can only hold a value stored by this test's flow;
   * registering makes the MllibSteps.* components resolvable by name.
   */
  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  private def file(text: String): String = {
    val f = folder.newFile()
    Files.write(f.toPath, text.getBytes("UTF-8"))
    f.getAbsolutePath
  }

  /**
   * Casts the kept Dataset to Rating objects and sorts the tuples by user, so the assertions do
   * not depend on row order.
   */
  private def ratings(key: String): Seq[(Int, Int, Float, Long)] = KEPT.get(key).asInstanceOf[Dataset[Rating]].collectAsList().asScala
    .map(r => (r.getUser, r.getProduct, r.getRating, r.getTimestamp)).sortBy(_._1)

  @Test def testRatingLoaderReadsDefaultAndGivenDelimiters(): Unit = {
    // Node 1 leaves the delimiter empty and its lines use "::". Node 2 lists product before user,
    // so its first field lands in product. Node 5 gives no column order at all.
    new TestFlow()
      .node(1, "RatingLoader.fromTextFile", S, "csv", S, file("1::10::5.0::100\n2::20::3::200\n"), S, "", S, "user,product,rating,timestamp")
      .node(2, "RatingLoader.fromTextFile", S, "csv", S, file("10|1|4.5\n20|2|1\n"), S, "|", S, "product,user,rating")
      .node(5, "RatingLoader.fromTextFile", S, "csv", S, file("3::30::2\n"), S, "", S, "")
      .node(3, "MllibSteps.keep", S, "default", O, "${output}")
      .node(4, "MllibSteps.keep", S, "given", O, "${output}")
      .node(6, "MllibSteps.keep", S, "unnamed", O, "${output}")
      .chain(0, 1, 3).chain(0, 2, 4).chain(0, 5, 6)
      .run()
    assertEquals(Seq((1, 10, 5.0f, 100L), (2, 20, 3.0f, 200L)), ratings("default"))
    // Without a timestamp column the timestamp comes back as 0, and "10|1|4.5" becomes user 1,
    // product 10.
    assertEquals(Seq((1, 10, 4.5f, 0L), (2, 20, 1.0f, 0L)), ratings("given"))
    // no column order: user, product, rating
    assertEquals(Seq((3, 30, 2.0f, 0L)), ratings("unnamed"))
  }

  @Test def testAlsFitsAndTransforms(): Unit = {
    // Node 3 fits node 2's operator on node 1's ratings, with the edges' last numbers 0 and 1
    // matching ${output}._1 and ._2. Node 4 fits directly on the same ratings and its model is
    // kept. Node 5 transforms the ratings with node 3's model.
    val flow = new TestFlow()
      .node(1, "RatingLoader.fromTextFile", S, "csv", S, file("1,10,5\n1,20,1\n2,10,4\n2,20,2\n3,20,5\n3,10,1\n"), S, ",", S, "user,product,rating")
      .node(2, "ml.ALSWrapper.getOperator", S, "user", S, "product", S, "rating", "java.lang.Integer", "2", "java.lang.Integer", "",
        "java.lang.Integer", "", "java.lang.Boolean", "", "java.lang.Double", "", "java.lang.Integer", "5", "java.lang.Double", "0.01",
        "java.lang.Boolean", "", "java.lang.Integer", "", "java.lang.Long", "1", S, "", S, "")
      .node(3, "ml.ALSWrapper.fit", "org.apache.spark.ml.recommendation.ALS", "${output}._1", DS, "${output}._2")
      .node(4, "ml.ALSWrapper.fit", DS, "${output}", S, "user", S, "product", S, "rating", "int", "2", "int", "2", "int", "2",
        "boolean", "false", "double", "1.0", "int", "5", "double", "0.01", "boolean", "false", "int", "10", "long", "1",
        S, "MEMORY_AND_DISK", S, "MEMORY_AND_DISK")
      .node(5, "ml.ALSWrapper.transform", "org.apache.spark.ml.recommendation.ALSModel", "${output}._1", DS, "${output}._2")
      .node(6, "MllibSteps.keep", S, "predictions", O, "${output}")
      .node(7, "MllibSteps.keep", S, "model", O, "${output}")
      .chain(0, 2).edge(2, 3, 0, 0).chain(0, 1).edge(1, 3, 0, 1).chain(1, 4, 7).edge(3, 5, 0, 0).edge(1, 5, 0, 1).chain(5, 6)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    // The kept model is node 4's, whose first int argument after the column names is 2.
    assertEquals(2, KEPT.get("model").asInstanceOf[ALSModel].rank)
    val predictions = KEPT.get("predictions").asInstanceOf[Dataset[Row]]
    // Spark's ALS gives NaN only for users or items it never saw; here every user and product is
    // in the training data, so all 6 rows get numbers.
    assertEquals(6, predictions.collect().count(r => !r.getAs[Float]("prediction").isNaN))
  }
}
