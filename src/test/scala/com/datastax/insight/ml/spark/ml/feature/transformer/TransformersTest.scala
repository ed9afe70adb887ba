/*
 * Runs one chain of feature transformers over four CSV rows, fitting a model wherever one is
 * needed. It then keeps the rows with x above 1 and checks each output column against values
 * worked out by hand.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer

import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.apache.spark.ml.linalg.Vector
import org.junit.Assert.{assertArrayEquals, assertEquals}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class TransformersTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val F = "org.apache.spark.ml.feature."

  /**
   * Tokenizer and ElementwiseProduct (HadamardProduct) are left out: on Java 17 every Spark 2.4
   * UnaryTransformer fails in ScalaReflection.getParameterTypeNullability.
   */
  @Test def testTheTransformersInOneChain(): Unit = {
    val rows = MlFlow.datum(write(tmp.getRoot, "data.csv", "cat,x,y,text", "a,1.0,4.0,the cat sat", "b,2.0,3.0,a dog ran",
      "a,3.0,2.0,the bird flew", "c,4.0,1.0,a fish swam"))
      .fit("StringIndexerWrapper.fit", S, "cat", S, "catIndex", S, "")("StringIndexerWrapper.transform", F + "StringIndexerModel")
      .operator("OneHotEncoderWrapper.getOperator", S, "catIndex", S, "catVector", "boolean", "false")(
        "OneHotEncoderWrapper.transform", F + "OneHotEncoder")
      .operator("IndexToStringWrapper.getOperator", S, "catIndex", S, "catAgain", S, "")("IndexToStringWrapper.transform", F + "IndexToString")
      .step("VectorAssemblerWrapper.transform", S, "x;y", S, "xy")
      .step("BucketizerWrapper.transform", S, "x", S, "xBucket", S, "2;3", S, "")
      .step("QuantileDiscretizerWrapper.transform", S, "y", S, "yBucket", "int", "2", "double", "0")
      .fit("MinMaxScalerWrapper.fit", S, "xy", S, "xyMinMax", "double", "0", "double", "1")("MinMaxScalerWrapper.transform", F + "MinMaxScalerModel")
      .step("StandardScalerWrapper.transform", S, "xy", S, "xyStd", "boolean", "false", "boolean", "true")
      .fit("PCAReducer.fit", S, "xy", S, "xyPca", "int", "1")("PCAReducer.transform", F + "PCAModel")
      .fit("VectorIndexerWrapper.fit", S, "xy", S, "xyIndexed", "int", "2")("VectorIndexerWrapper.transform", F + "VectorIndexerModel")
      .step("SQLTransformerWrapper.transform", S, "SELECT *, split(text, ' ') AS words FROM __THIS__")
      .step("StopWordsRemoverWrapper.transform", S, "words", S, "kept", "boolean", "false", S, "the;a")
      .step("SQLTransformerWrapper.transform", S, "SELECT * FROM __THIS__ WHERE x > 1")
      .rows(tmp).sortBy(_.getAs[Double]("x"))
    // After the filter, the rows sorted by x are b (2, 3), a (3, 2) and c (4, 1); IndexToString
    // maps each index back to its category.
    assertEquals(Seq("b", "a", "c"), rows.map(_.getAs[String]("catAgain")).toSeq)
    // a is the most frequent category and gets index 0, so only a's vector has 1 in slot 0.
    assertEquals(Seq(0.0, 1.0, 0.0), rows.map(_.getAs[Vector]("catVector")(0)).toSeq)
    // With splits 2;3, x = 2 falls in bucket 1, while x = 3 and x = 4 fall in bucket 2.
    assertEquals(Seq(1.0, 2.0, 2.0), rows.map(_.getAs[Double]("xBucket")).toSeq)
    // Two quantile buckets over y = 1..4 put y = 1 in bucket 0 and y = 2 and 3 in bucket 1.
    assertEquals(Seq(1.0, 1.0, 0.0), rows.map(_.getAs[Double]("yBucket")).toSeq)
    // The range comes from all four rows before the filter, so for row c, x = 4 is the maximum and
    // y = 1 the minimum.
    assertArrayEquals(Array(1.0, 0.0), rows(2).getAs[Vector]("xyMinMax").toArray, 1e-9)
    // Unit scaling without centring: x over 1..4 has mean 2.5 and squared deviations summing to 5,
    // so the sample deviation is sqrt(5/3) and x = 4 becomes 4/sqrt(5/3).
    assertEquals(4 / math.sqrt(5 / 3.0), rows(2).getAs[Vector]("xyStd")(0), 1e-9)
    assertEquals(1, rows(0).getAs[Vector]("xyPca").size)
    assertEquals(2, rows(0).getAs[Vector]("xyIndexed").size)
    // Row b's words "a dog ran" lose the stop word a.
    assertEquals(Seq("dog", "ran"), rows(0).getAs[Seq[String]]("kept"))
  }
}
