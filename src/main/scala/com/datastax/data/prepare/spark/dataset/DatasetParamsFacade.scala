/*
 * Offers outlier detection on DataFrames and on OutlierPoint arrays. The three detect methods take
 * data, column names and a metric and return a DataFrame. The array-level methods build neighbour
 * records, count points within a distance, average distances, mark outliers or compute LOF.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.params.{OutlierPoint, OutlierRecord}
import org.apache.spark.sql.types.{StructField, StructType}
import org.apache.spark.sql.DataFrame

/**
 * Every method forwards to OutlierDetector.
 */
object DatasetParamsFacade {
   /**
    * Named isSupportedColumn in OutlierDetector, so search both names when tracing column checks.
    */
   def isValidField(column: StructField): Boolean = {
      OutlierDetector.isSupportedColumn(column)
   }

   /**
    * Unmatched or duplicate names in parsedInput are handled only by resolveColumns.
    */
   def selectColumns(fields: StructType, parsedInput: Array[String]): Array[String] = {
      OutlierDetector.resolveColumns(fields, parsedInput)
   }

   def meanDistance(records: Array[OutlierRecord]): Double = {
      OutlierDetector.meanDistance(records)
   }

   def attachOutlierFlags(data: DataFrame, outlierObjects: Array[OutlierPoint], t: Int): DataFrame = {
      OutlierDetector.attachOutlierFlags(data, outlierObjects, t)
   }

   def buildNeighbors(outlierObjects: Array[OutlierPoint], position: Int, metric: String): Array[OutlierRecord] = {
      OutlierDetector.buildNeighbors(outlierObjects, position, metric)
   }

   def countWithinDistance(outlierObjects: Array[OutlierPoint], position: Int, distance: Double, metric: String): Long = {
      OutlierDetector.countWithinDistance(outlierObjects, position, distance, metric)
   }

   /**
    * Returns Unit, so any marking can only happen as a side effect inside OutlierDetector.
    */
   def markTopNOutliers(outlierObjects: Array[OutlierPoint], k: Int, n: Int, metric: String): Unit = {
      OutlierDetector.markTopNOutliers(outlierObjects, k, n, metric)
   }

   def markDistanceOutliers(outlierObjects: Array[OutlierPoint], distance: Double, proportion: Double, metric: String, total: Long): Unit = {
      OutlierDetector.markDistanceOutliers(outlierObjects, distance, proportion, metric, total)
   }

   def detectDistanceOutliers(data: DataFrame, cols: Array[String], distance: Double, proportion: Double, metric: String): DataFrame = {
      OutlierDetector.detectDistanceOutliers(data, cols, distance, proportion, metric)
   }

   /**
    * Nothing here checks that lower does not exceed upper.
    */
   def detectLofOutliers(data: DataFrame, cols: Array[String], lower: Int, upper: Int, metric: String): DataFrame = {
      OutlierDetector.detectLofOutliers(data, cols, lower, upper, metric)
   }

   /**
    * k and n pass through unchecked, including zero or negative values.
    */
   def detectTopNOutliers(data: DataFrame, cols: Array[String], k: Int, n: Int, metric: String): DataFrame = {
      OutlierDetector.detectTopNOutliers(data, cols, k, n, metric)
   }

   /**
    * Like the mark methods, this returns nothing, so any result exists only as a side effect
    * inside OutlierDetector.
    */
   def computeLof(outlierObjects: Array[OutlierPoint], lower: Int, upper: Int, metric: String): Unit = {
      OutlierDetector.computeLof(outlierObjects, lower, upper, metric)
   }
}
