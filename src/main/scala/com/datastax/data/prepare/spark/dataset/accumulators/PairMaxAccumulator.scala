/*
 * Spark accumulator that, over two fixed-size index ranges, keeps the largest score seen at each
 * index and reports the sum of each range's maxima. Each added triple (i, j, d) raises slot i of
 * the first array and slot j of the second to d when d is larger, merge takes the slot-wise
 * maximum of two accumulators, and value sums both arrays. Slots start at zero, so scores at or
 * below zero never change them. Example: sizes 1 and 2, adding (0,1,2.0) then (0,0,3.0) gives
 * [3.0] and [3.0,2.0], so value is (3.0, 5.0).
 */
package com.datastax.data.prepare.spark.dataset.accumulators

import org.apache.spark.util.AccumulatorV2

class PairMaxAccumulator(size1: Int, size2: Int) extends AccumulatorV2[(Long, Long, Double), (Double, Double)] {
  private var firstMaxima = new Array[Double](size1)
  def getFirstMaxima = firstMaxima
  def setFirstMaxima(x: Array[Double]): Unit = firstMaxima = x
  private var secondMaxima = new Array[Double](size2)
  def getSecondMaxima = secondMaxima
  def setSecondMaxima(x: Array[Double]): Unit = secondMaxima = x
  private var updated = 0
  def getUpdated = updated
  def setUpdated(x: Int): Unit = updated = x
  /**
   * Emptiness comes from the updated flag, not from the array contents, so an accumulator that was
   * only merged into still counts as non-zero.
   */
  def isZero: Boolean = getUpdated == 0
  def copy: AccumulatorV2[(Long, Long, Double), (Double, Double)] = {
    val accu = new PairMaxAccumulator(size1, size2)
    accu.setFirstMaxima(this.getFirstMaxima.clone)
    accu.setSecondMaxima(this.getSecondMaxima.clone)
    accu.setUpdated(this.getUpdated)
    accu
  }
  def reset(): Unit = {
    this.setFirstMaxima(new Array[Double](size1))
    this.setSecondMaxima(new Array[Double](size2))
    this.setUpdated(0)
  }
  def accumulate(v: (Long, Long, Double)): Unit = {
    this.setUpdated(1)
    // The Long indices are narrowed with toInt and must be below size1 and size2, or the array
    // access throws.
    if (this.getFirstMaxima(v._1.toInt) < v._3) this.getFirstMaxima(v._1.toInt) = v._3
    if (this.getSecondMaxima(v._2.toInt) < v._3) this.getSecondMaxima(v._2.toInt) = v._3
  }
  def merge(other: AccumulatorV2[(Long, Long, Double), (Double, Double)]): Unit = {
    val accu = other.asInstanceOf[PairMaxAccumulator]
    val t1 = accu.getFirstMaxima
    this.setUpdated(1)
    // Only the other accumulator's length is walked, so its arrays must be no longer than this
    // one's.
    for (i <- t1.indices)
      if (t1(i) > this.getFirstMaxima(i)) this.getFirstMaxima(i) = t1(i)
    val t2 = accu.getSecondMaxima
    for (i <- t2.indices)
      if (t2(i) > this.getSecondMaxima(i)) this.getSecondMaxima(i) = t2(i)
  }
  def value: (Double, Double) = (this.getFirstMaxima.sum, this.getSecondMaxima.sum)
  def add(v: (Long, Long, Double)): Unit = {
    accumulate(v)
  }
}
