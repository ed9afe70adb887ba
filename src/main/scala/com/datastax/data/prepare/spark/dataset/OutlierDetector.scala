package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.params.{OutlierPoint, OutlierRecord}
import com.datastax.data.prepare.spark.math.{Distances, OrderStatistics, VectorMath}
import com.datastax.data.prepare.util.{ColumnUtils, Consts}
import com.datastax.insight.core.driver.SparkContextBuilder
import org.apache.spark.sql.functions.monotonically_increasing_id
import org.apache.spark.sql.types.{StructField, StructType}
import org.apache.spark.sql.DataFrame

import scala.collection.mutable
import scala.math._

object OutlierDetector {

  // name of the temporary id column used to join the results back
  private def getIdColumnName = {
    "increasingID"
  }

  private def getOutlierColumnName: String = {
    "Outlier"
  }

  /**
   * markTopNOutliers parses the text after this prefix as an Int and uses it as a position in the
   * outlier array.
   */
  private def getLabelPrefix: String = {
    "vector-"
  }

  /** Calculates top n outliers based on average distances to k neighbors.
    *
    * @param k      number of nearest neighbors
    * @param n      number of top outliers
    * @param metric distance metric
    */
  def detectTopNOutliers(data: DataFrame, cols: Array[String],
                         k: Int, n: Int, metric: String): DataFrame = {
    val outlierObjects: Array[OutlierPoint] = VectorMath.assembleVectors(data, cols).toArray
    // Throws IllegalArgumentException when no vectors were assembled.
    require(outlierObjects.nonEmpty)
    markTopNOutliers(outlierObjects, k, n, metric)
    attachOutlierFlags(data, outlierObjects, 1)
  }

  def markTopNOutliers(outlierObjects: Array[OutlierPoint], k: Int, n: Int, metric: String): Unit = {
    for (i <- outlierObjects.indices) {
      // build list of neighbors
      val neighbors = buildNeighbors(outlierObjects, i, metric)
      // select k neighbors using the distance ordering
      outlierObjects(i).setContainer(OrderStatistics.topK[OutlierRecord](neighbors, k,
        (x, y) => x.getDistance > y.getDistance))
      // compute mean of distances to the selected neighbors
      val mean = meanDistance(outlierObjects(i).getContainer)
      outlierObjects(i).setPreKMean(mean)
    }
    // select the top n instances by their average distance
    val topN = OrderStatistics.topK[OutlierPoint](outlierObjects, n,
      (x, y) => x.getPreKMean < y.getPreKMean)
    // flag the top instances
    topN.foreach(o => outlierObjects(o.label.substring(getLabelPrefix.length).toInt).setOutlierStatus(true))
  }

  /** Calculates outliers based on distance and the proportion of instances at or beyond this distance.
    *
    * @param distance   neighborhood distance
    * @param proportion proportion threshold
    * @param metric     distance metric
    */
  def detectDistanceOutliers(data: DataFrame, cols: Array[String],
                             distance: Double, proportion: Double, metric: String): DataFrame = {
    val outlierObjects: Array[OutlierPoint] = VectorMath.assembleVectors(data, cols).toArray
    require(outlierObjects.nonEmpty)
    val total: Long = data.count
    markDistanceOutliers(outlierObjects, distance, proportion, metric, total)
    attachOutlierFlags(data, outlierObjects, 1)
  }

  def markDistanceOutliers(outlierObjects: Array[OutlierPoint], distance: Double, proportion: Double, metric: String, total: Long): Unit = {
    for (position <- outlierObjects.indices) {
      val num = countWithinDistance(outlierObjects, position, distance, metric)
      // total includes every row. For example, 3 of 10 points at or beyond the distance gives 0.3.
      outlierObjects(position).setProportion(num.toDouble / total.toDouble) // set proportion
      outlierObjects(position).markOutlierAtThreshold(proportion) // set outlier status
    }
  }

  /** Calculates outliers based on Local Outlier Factor per instance.
    *
    * @param lower  minimum number of nearest neighbor to consider
    * @param upper  maximum number of nearest neighbor to consider
    * @param metric distance metric
    */
  def detectLofOutliers(data: DataFrame, cols: Array[String],
                        lower: Int, upper: Int, metric: String): DataFrame = {
    val outlierObjects: Array[OutlierPoint] = VectorMath.assembleVectors(data, cols).toArray
    require(outlierObjects.nonEmpty)
    computeLof(outlierObjects, lower, upper, metric)
    attachOutlierFlags(data, outlierObjects, 2)
  }

  def computeLof(outlierObjects: Array[OutlierPoint], lower: Int, upper: Int, metric: String): Unit = {
    // Slots 0 through size are used, so there are upper - lower + 1 of them. This needs upper >=
    // lower.
    val size = upper - lower
    for (i <- outlierObjects.indices) {
      // initialize objects arrays
      outlierObjects(i).initialize(lower, upper)
      // build list of neighbors
      val neighbors = buildNeighbors(outlierObjects, i, metric)
      // select `upper` neighbors using the distance ordering
      outlierObjects(i).setContainer(OrderStatistics.topK[OutlierRecord](neighbors, upper,
        (x, y) => x.getDistance > y.getDistance))
      // Slot `size` holds the container length, which is below upper when there are fewer than
      // upper other points.
      outlierObjects(i).setNeighborIndexAt(outlierObjects(i).getContainer.length, size) // for MinPts = upper
      outlierObjects(i).setValueAt(outlierObjects(i).getContainer.last.getDistance, size) // k-distance value
      for (k <- 0 until size) {
        val container = outlierObjects(i).getContainer
        // Index k + lower - 1 is the (lower + k)-th neighbour counted from zero, so lower must be
        // at least 1. With lower = 3 and k = 0 it reads container(2).
        outlierObjects(i).setValueAt(container(k + lower - 1).getDistance, k) // for MinPts = lower to upper - 1
        // number of duplicates
        var z = k + lower - 1
        // Extends z past neighbours tied at the same distance, so all of them count. With
        // distances 1, 2, 2, 3 and lower = 2, k = 0, z moves from 1 to 2 and the count becomes 3.
        while (z != container.length - 1 && container(z).getDistance == container(z + 1).getDistance) {
          z += 1
        }
        outlierObjects(i).setNeighborIndexAt(z + 1, k) // account for duplicates
      }
    }
    // This pass runs only after every object's getValueAt slots are filled, because each sum reads
    // the neighbours' values.
    for (i <- outlierObjects.indices) {
      // compute local reachability density for each object
      for (k <- 0 to size) {
        // sum reachability distance
        var sumDistances = 0.0
        for (j <- 0 until outlierObjects(i).getNeighborIndexAt(k)) { // MinPts
          // Each term is the larger of the neighbour's stored value and the actual distance.
          sumDistances += max(outlierObjects(i).getContainer(j).getOutlierObject.getValueAt(k),
            computeDistance(outlierObjects(i).getVector, outlierObjects(i).getContainer(j).getOutlierObject.getVector, metric))
        }
        // The value stored is neighbour count over summed distances. A zero sum, for example from
        // duplicate vectors, stores Infinity.
        outlierObjects(i).setKDistanceAt(outlierObjects(i).getNeighborIndexAt(k) / sumDistances, k)
      }
    }
    // This pass is separate because it reads the neighbours' getKDistanceAt values, which the
    // previous pass must finish first.
    for (i <- outlierObjects.indices) {
      // compute lof for each object
      for (k <- 0 to size) {
        // sum of lrd's
        var sumLRDs = 0.0
        for (j <- 0 until outlierObjects(i).getNeighborIndexAt(k)) {
          sumLRDs += outlierObjects(i).getContainer(j).getOutlierObject.getKDistanceAt(k) / outlierObjects(i).getKDistanceAt(k)
        }
        // lof for MinPts
        val lof = sumLRDs / outlierObjects(i).getNeighborIndexAt(k)
        outlierObjects(i).setLofAt(lof, k)
        // update upper bound lof
        if (outlierObjects(i).getMaxLOF < lof) {
          outlierObjects(i).setMaxLOF(lof)
        }
      }
    }
  }

  def countWithinDistance(outlierObjects: Array[OutlierPoint], position: Int, distance: Double, metric: String): Long = {
    var _sum = 0L
    for (i <- outlierObjects.indices) {
      val _dist = computeDistance(outlierObjects(position).getVector, outlierObjects(i).getVector, metric)
      // The point itself has distance zero, so it is counted only when distance <= 0.
      if (_dist >= distance) _sum += 1
    }
    _sum
  }

  def buildNeighbors(outlierObjects: Array[OutlierPoint], position: Int, metric: String): Array[OutlierRecord] = {
    (for (i <- outlierObjects.indices if i != position)
      yield new OutlierRecord(outlierObjects(i), computeDistance(outlierObjects(position).getVector, outlierObjects(i).getVector, metric))
      ).toArray
  }

  def computeDistance(xs: Array[Double], ys: Array[Double], metric: String): Double = {
    if (metric == Consts.SQUARED) {
      Distances.squaredEuclidean(xs, ys)
    } else if (metric == Consts.COSINE) {
      Distances.cosineSimilarity(xs, ys)
    } else if (metric == Consts.INVERTED_COSINE) {
      Distances.cosineDistance(xs, ys)
    } else {
      // Any metric string not matched above falls back to Euclidean distance.
      Distances.euclideanDistance(xs, ys)
    }
  }

  def attachOutlierFlags(data: DataFrame, outlierObjects: Array[OutlierPoint], t: Int): DataFrame = {
    val spark = SparkContextBuilder.getSession()
    var dataset: DataFrame = null
    // t == 1 writes boolean flags and any other value writes max LOF, both under the same column
    // name.
    if (t == 1) {
      // boolean outlier flags
      val rdd = spark.sparkContext.makeRDD(outlierObjects.indices.map(i => (outlierObjects(i).index, outlierObjects(i).getOutlierStatus)))
      import spark.implicits._
      val ds = spark.createDataFrame(rdd).toDF(getIdColumnName, getOutlierColumnName)
      // The join is inner, so rows whose generated id matches no index() are dropped.
      dataset = data
        .withColumn(getIdColumnName, monotonically_increasing_id())
        .join(ds, getIdColumnName)
        .drop(getIdColumnName)
    } else {
      // maximum lof per instance
      val rdd = spark.sparkContext.makeRDD(outlierObjects.indices.map(i => (outlierObjects(i).index, outlierObjects(i).getMaxLOF)))
      import spark.implicits._
      val ds = spark.createDataFrame(rdd).toDF(getIdColumnName, getOutlierColumnName)
      dataset = data
        .withColumn(getIdColumnName, monotonically_increasing_id())
        .join(ds, getIdColumnName)
        .drop(getIdColumnName)
    }
    dataset
  }

  // arithmetic mean of the array of OutlierRecords
  def meanDistance(records: Array[OutlierRecord]): Double = {
    var sum = 0.0
    for (i <- records.indices) {
      sum += records(i).getDistance
    }
    // An empty array gives 0.0 / 0 = NaN.
    sum / records.length
  }

  // filter out unsupported columns
  def resolveColumns(structType: StructType, cols: Array[String]): Array[String] = {
    val array = mutable.ArrayBuffer[String]()
    cols.foreach(c => {
      val t = c.trim
      // Names are trimmed, and blank or absent names are skipped. A repeated name is appended
      // again.
      if (!t.isEmpty && structType.exists(_.name == t)) {
        val field = structType.fields(structType.fieldIndex(t))
        // filter out unsupported fields
        if (isSupportedColumn(field)) {
          array += field.name
        }
      }
    })
    array.toArray
  }

  // check if we accept the column type
  def isSupportedColumn(structField: StructField): Boolean = {
    ColumnUtils.isNumericField(structField) || ColumnUtils.isDateField(structField)
  }

}
