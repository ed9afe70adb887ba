/*
 * Selection helpers for ordered data: kthSmallest finds a single order statistic by recursive
 * partitioning, and topK keeps a sorted buffer holding the best k elements plus any ties. Both
 * read array(0) first, so an empty input throws.
 */
package com.datastax.data.prepare.spark.math

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.ListBuffer
import scala.reflect.ClassTag

object OrderStatistics {

  /**
   * k is a zero-based rank in sorted order: the first element is the pivot, and the search
   * recurses into the smaller or larger partition with k shifted past the pivot and its copies.
   */
  @annotation.tailrec
  def kthSmallest(array: Array[Double], k: Int): Double = {
    val first = array(0);
    val left = new ArrayBuffer[Double]();
    val right = new ArrayBuffer[Double]();
    var count = 1;
    for (i <- 1 until array.length) {
      if (array(i) < first) left += array(i);
      if (array(i) == first) count += 1;
      if (array(i) > first) right += array(i);

    }
    // The pivot's copies fill ranks left.size to left.size+count-1. For array4 with k=12, pivot 1
    // has no smaller values and 2 copies, so the search recurses on the rest with k=10.
    if (left.isEmpty && right.isEmpty || (left.size > k - count && left.size <= k)) {
      right.clear()
      left.clear()
      return first;
    } else if (left.size > k) {
      val copy = left.toArray
      right.clear()
      left.clear()
      kthSmallest(copy, k)
    } else {
      val copy = right.toArray
      val size = left.size
      right.clear()
      left.clear()
      kthSmallest(copy, k - size - count)
    }

  }

  /**
   * With f as <, preK stays in descending order and an element is inserted just after the last
   * entry that is not f-less than it. Ties with the k-th entry are kept, so the result can exceed
   * k. For example, [3,1,3,2] with k=1 gives [3,3].
   */
  def topK[T: ClassTag](array: Array[T], k: Int, f: (T, T) => Boolean): Array[T] = { //f should use < or >
    val preK = new ListBuffer[T]()
    preK += array(0)
    var i = 1
    while (i < array.length) {
      if (preK.size < k) {
        if (f(preK.last, array(i))) {
          var j = preK.length - 2;
          while (j > -1 && f(preK(j), array(i))) {
            j -= 1;
          }
          preK.insert(j + 1, array(i));
        } else {
          preK += array(i);
        }
      } else {

        if (f(preK.last, array(i))) {
          var j = preK.length - 2;
          while (j > -1 && f(preK(j), array(i))) {
            j -= 1;
          }
          preK.insert(j + 1, array(i));
        }

        // For a strict f, an element equal to the current last one is appended as a tie instead of
        // being dropped.
        if (!f(preK.last, preK.last) && preK.last == array(i)) {
          preK += array(i);
        }
        // Advances a past the entries equal to preK(k-1), then cuts everything after them.
        var a = k
        while (a != preK.size && preK(k - 1) == preK(a)) {
          a += 1;
        }
        if (preK.size != a) {
          preK.remove(a, preK.size - a);
        }

      }
      i += 1
    }
    return preK.toArray[T];
  }

  def main(args: Array[String]): Unit = {

    val start: Long = System.currentTimeMillis
    val array = Array[Double](1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0)
    val array1 = Array[Double](10.0, 9.0, 8.0, 7.0, 6.0, 5.0, 4.0, 3.0, 2.0, 1.0)
    val array2 = Array[Double](10.0, 1.0, 8.0, 2.0, 6.0, 3.0, 4.0, 5.0, 7.0, 6.0)
    val array3 = Array[Double](1, 1, 1, 1, 1, 1, 1, 1, 1, 1)
    val array4 = Array[Double](1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 8, 7, 6, 5, 4, 3, 2, 1)
    val array5 = Array[Double](1, 5, 3, 2, 3, 5, 5, 3, 3, 4, 6, 2, 1, 5)

    val d = OrderStatistics.topK[Double](array5, 5, (x: Double, y: Double) => x < y)
    println(d.mkString(","))
    println(OrderStatistics.kthSmallest(array4, 12))
    val end: Long = System.currentTimeMillis
    println(end - start)

  }
}
