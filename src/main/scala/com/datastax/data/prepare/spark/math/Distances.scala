/*
 * Distance and similarity measures between two Double vectors, each reduced through
 * VectorMath.foldPairs, which steps over the length of xs.
 */
package com.datastax.data.prepare.spark.math

object Distances {

  def euclideanDistance(xs: Array[Double], ys: Array[Double]) = {
    Math.sqrt(squaredEuclidean(xs, ys))
  }

  def squaredEuclidean(xs: Array[Double], ys: Array[Double]) = {
    VectorMath.foldPairs(xs, ys, (x: Double, y: Double) => (y - x) * (y - x))
  }

  /**
   * A zero vector makes the norm product 0, so the result is NaN or infinite.
   */
  def cosineSimilarity(xs: Array[Double], ys: Array[Double]) = {
    VectorMath.dot(xs, ys) / VectorMath.normProduct(xs, ys)
  }

  /** Return the cosine distance between two vectors */
  def cosineDistance(xs: Array[Double], ys: Array[Double]) = {
    1 - cosineSimilarity(xs, ys)

  }

  /**
   * Sums every x+y pair and then takes the absolute value, e.g. [1,-3] with [1,0] gives |2-3| = 1.
   */
  def absoluteSum(xs: Array[Double], ys: Array[Double]) = {
    Math.abs(VectorMath.foldPairs(xs, ys, (x: Double, y: Double) => x + y))
  }

}
