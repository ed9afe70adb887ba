/*
 * Runs four MLlib feature components in one flow and checks each output kept in KEPT. They are
 * TF-IDF over word lists, Word2Vec training with a synonym lookup, chi-square feature selection
 * over labelled points, and an element-wise product with a fixed vector.
 */
package com.datastax.insight.ml.spark.mllib.feature

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.api.java.JavaRDD
import org.apache.spark.mllib.feature.HashingTF
import org.apache.spark.mllib.linalg.{Vector, Vectors}
import org.apache.spark.mllib.regression.LabeledPoint
import org.junit.Assert._
import org.junit.{Before, Test}

class FeatureFlowTest {

  private val S = "java.lang.String"
  private val O = "java.lang.Object"
  private val I = "int"
  private val RDD = "org.apache.spark.api.java.JavaRDD"

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  /**
   * An unchecked cast to JavaRDD[T]; a wrong T only fails when the elements are used.
   */
  private def rows[T](key: String): Seq[T] = KEPT.get(key).asInstanceOf[JavaRDD[T]].collect().asScala

  @Test def testFeatureComponentsTransformTheirData(): Unit = {
    // Node 6's points differ by label only in their first feature, 0 and 1 against 8 and 9, while
    // the second feature takes 5 and 6 under both labels. Node 10 takes the vectors first and the
    // single vector second.
    val flow = new TestFlow()
      .node(1, "MllibSteps.words", S, "a b c|a b d|a c d")
      .node(2, "mllib.TFIDF.transform", RDD, "${output}", I, "16", I, "0")
      .node(3, "MllibSteps.words", S, Seq.fill(5)("a b c d").mkString("|"))
      .node(4, "mllib.Word2Vector.train", RDD, "${output}")
      .node(5, "mllib.Word2Vector.findSynonyms", "org.apache.spark.mllib.feature.Word2VecModel", "${output}", S, "a", I, "2")
      .node(6, "MllibSteps.points", S, "0 0 5|0 1 6|1 8 5|1 9 6")
      .node(7, "mllib.ChiSqFeatureSelector.fit", RDD, "${output}", I, "2", I, "1")
      .node(8, "MllibSteps.vectors", S, "1 2|3 4")
      .node(9, "MllibSteps.vector", S, "2 0.5")
      .node(10, "mllib.HadamardProduct.transform", RDD, "${output}._1", "org.apache.spark.mllib.linalg.Vector", "${output}._2")
      .node(11, "MllibSteps.keep", S, "tfidf", O, "${output}")
      .node(12, "MllibSteps.keep", S, "synonyms", O, "${output}._1")
      .node(13, "MllibSteps.keep", S, "chiSq", O, "${output}")
      .node(14, "MllibSteps.keep", S, "product", O, "${output}")
      .chain(0, 1, 2, 11).chain(0, 3, 4, 5, 12).chain(0, 6, 7, 13).chain(0, 8).chain(0, 9).edge(8, 10, 0, 0).edge(9, 10, 0, 1).chain(10, 14)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())

    // "a" is in every document: its inverse document frequency is 0
    val a = new HashingTF(16).indexOf("a")
    val tfidf = rows[Vector]("tfidf")
    // Each document has three distinct words. With a at 0, the other two words (each in 2 of the 3
    // documents, so idf log(4/3) > 0) leave two non-zeros, provided the words land in different
    // buckets of the 16.
    assertTrue(tfidf.forall(v => v.size == 16 && v(a) == 0.0 && v.numNonzeros == 2))
    val synonyms = KEPT.get("synonyms").asInstanceOf[Array[(String, AnyRef)]]
    assertEquals(2, synonyms.length)
    // The corpus has only a, b, c and d, so the two synonyms of a must come from the other three.
    assertTrue(synonyms.forall(s => Set("b", "c", "d").contains(s._1)))
    // features bucketed by 2, only the first (which tells the labels apart) kept
    assertEquals(Seq(0.0, 0.0, 4.0, 4.0), rows[LabeledPoint]("chiSq").map(p => p.features.toArray.toSeq).map { case Seq(f) => f })
    // (1, 2) × (2, 0.5) = (2, 1) and (3, 4) × (2, 0.5) = (6, 2).
    assertEquals(Seq(Vectors.dense(2, 1), Vectors.dense(6, 2)), rows[Vector]("product"))
  }
}
