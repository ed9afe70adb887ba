/*
 * Runs a small text chain in which three CSV documents are split into words. The words are then
 * counted by a fitted CountVectorizer, hashed into term frequencies, weighted by a fitted IDF and
 * embedded by a fitted Word2Vec. The Word2Vec model's word vectors are also saved as parquet.
 */
package com.datastax.insight.ml.spark.ml.feature.extractor

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.apache.spark.ml.linalg.Vector
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class ExtractorsTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val F = "org.apache.spark.ml.feature."

  @Test def testCountVectorizerTfIdfAndWord2VecOnTokens(): Unit = {
    // Folder where node 20 writes the Word2Vec model's vectors.
    val vectors = new java.io.File(tmp.getRoot, "vectors").getAbsolutePath
    val flow = MlFlow.datum(write(tmp.getRoot, "docs.csv", "text", "spark is fast", "spark runs ml", "ml is fun"))
      .step("SQLTransformerWrapper.transform", S, "SELECT *, split(text, ' ') AS words FROM __THIS__")
      .fit("CountVectorizerWrapper.fit", S, "words", S, "counts", "int", "10", "double", "1", "double", "1", "boolean", "false")(
        "CountVectorizerWrapper.transform", F + "CountVectorizerModel")
      .step("ml.TFIDF.hashingTF", S, "words", S, "tf", "int", "64", "boolean", "false")
      .fit("ml.TFIDF.idfFit", S, "tf", S, "tfidf", "int", "0")("ml.TFIDF.idfTransform", F + "IDFModel")
      .fit("ml.Word2Vector.fit", S, "words", S, "vec", "int", "3", "int", "2", "double", "0.025", "int", "1", "int", "1", "long", "1",
        "int", "1", "int", "100")("ml.Word2Vector.transform", F + "Word2VecModel")
    // the model's word vectors, a lazy val, as a member of the fit node's output
    flow.flow.node(20, "DataSetWriter.save", DS, "${output}.getVectors", S, "parquet", S, "overwrite", S, vectors).chain(8, 20)
    val rows = flow.rows(tmp)
    assertEquals(3, rows.length)
    val first = rows.find(_.getAs[String]("text") == "spark is fast").get
    // six distinct words; each document holds three
    assertEquals(6, first.getAs[Vector]("counts").size)
    // spark, is and fast each occur once in the first document, so its counts sum to 3.
    assertEquals(3.0, first.getAs[Vector]("counts").toArray.sum, 0)
    // no word is in every document, so each of the three keeps a weight above zero
    assertEquals(3, first.getAs[Vector]("tfidf").toSparse.indices.length)
    assertTrue(first.getAs[Vector]("tfidf").toArray.forall(_ >= 0))
    // The 3 after vec in the fit's arguments is the vector length.
    assertEquals(3, first.getAs[Vector]("vec").size)
    // One vector per distinct word, six in all.
    assertEquals(6, TestFlow.spark().read.parquet(vectors).count())
  }
}
