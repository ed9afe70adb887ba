/*
 * Converts Dataset columns into in-memory points and provides the dot, norm and fold primitives
 * that Distances builds on.
 */
package com.datastax.data.prepare.spark.math

import org.apache.spark.ml.linalg.Vector
import org.apache.spark.sql.{ Dataset, Row }
import org.apache.spark.ml.feature.VectorAssembler
import com.datastax.data.prepare.spark.dataset.params.OutlierPoint

object VectorMath {

  private final val vectorColumnName = "vectorResult"
  private final val idColumnName = "columnID"
  private final val vectorPrefix = "vector-"
  /**
   * Drops rows with nulls in cols, tags each remaining row with a Spark monotonically increasing
   * id (unique but not consecutive), assembles cols into one vector and collects the result to the
   * driver. Each point is named "vector-" plus its collected position.
   */
  def assembleVectors(data: Dataset[Row], cols: Array[String]): Seq[OutlierPoint] = {
    val vectorAssmebler = new VectorAssembler().setInputCols(cols).setOutputCol(vectorColumnName)
    val rows = vectorAssmebler
      .transform(data.withColumn(idColumnName, org.apache.spark.sql.functions.monotonically_increasing_id)
        .na.drop(cols))
      .select(idColumnName, vectorColumnName).collect()
    for (i <- rows.indices)
      yield new OutlierPoint(vectorPrefix + i.toString, rows(i).getLong(0), rows(i).get(1).asInstanceOf[Vector].toArray)

  }

  def dot(xs: Array[Double], ys: Array[Double]) = {
    def f1(x: Double, y: Double) = x * y
    foldPairs(xs, ys, f1)
  }

  def normProduct(xs: Array[Double], ys: Array[Double]) = {
    norm(xs) * norm(ys)

  }

  def norm(xs: Array[Double]) = {
    def f1(x: Double, y: Double) = x * y
    Math.sqrt(foldPairs(xs, xs, f1))
  }

  /**
   * Walks xs's length, so a shorter ys throws and extra ys entries are ignored. Empty input gives
   * 0.0.
   */
  def foldPairs(xs: Array[Double], ys: Array[Double], f1: (Double, Double) => Double): Double = {
    var sum = 0.0
    var i = 0
    while (i < xs.length) {
      sum += f1(xs(i), ys(i))
      i += 1
    }

    return sum

  }

  /**
   * Prints the Euclidean distance between two sample points.
   */
  def main(args: Array[String]): Unit = {
    /* testing distances */
    val xs = Array[Double](3.9127551591, 7.6612839183)
    val ys = Array[Double](3.7488127414, 7.8150589371)
    val result = VectorMath.foldPairs(xs, ys, (x: Double, y: Double) => Math.pow(y - x, 2))
    println(Math.sqrt(result))
  }

}
