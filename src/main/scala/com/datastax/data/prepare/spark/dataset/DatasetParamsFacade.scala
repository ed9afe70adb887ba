package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.params.{OutlierPoint, OutlierRecord}
import org.apache.spark.sql.types.{StructField, StructType}
import org.apache.spark.sql.DataFrame

/**
 * Every method forwards to OutlierDetector. Several names differ from their targets, so
 * check the target before relying on a name.
 */
object DatasetParamsFacade {
   def isValidField(column: StructField): Boolean = {
      OutlierDetector.isSupportedColumn(column)
   }

   def selectColumns(fields: StructType, parsedInput: Array[String]): Array[String] = {
      OutlierDetector.resolveColumns(fields, parsedInput)
   }

   def totalWeight(input: Array[OutlierRecord]): Double = {
      OutlierDetector.meanDistance(input)
   }

   /**
    * totalWeight is an Int here, while totalWeight(input) returns a Double. The caller must
    * convert between them.
    */
   def applyParams(input: DataFrame, samplePoints: Array[OutlierPoint], totalWeight: Int): DataFrame = {
      OutlierDetector.attachOutlierFlags(input, samplePoints, totalWeight)
   }

   def toWeights(filteredSampledPoints: Array[OutlierPoint], offset: Int, point: String): Array[OutlierRecord] = {
      OutlierDetector.buildNeighbors(filteredSampledPoints, offset, point)
   }

   def countMatches(input: Array[OutlierPoint], index: Int, minDistance: Double, outlierPoint: String): Long = {
      OutlierDetector.countWithinDistance(input, index, minDistance, outlierPoint)
   }

   def applyLimits(localSamplePoints: Array[OutlierPoint], topNIndex: Int, k: Int, outlierPoint: String): Unit = {
      OutlierDetector.markTopNOutliers(localSamplePoints, topNIndex, k, outlierPoint)
   }

   /**
    * outlierPoint is a Long here but a String in applyLimits and applyRanges.
    */
   def applyThresholds(localSamplePoints: Array[OutlierPoint], threshold: Double, totalPointsValue: Double, columnName: String, outlierPoint: Long): Unit = {
      OutlierDetector.markDistanceOutliers(localSamplePoints, threshold, totalPointsValue, columnName, outlierPoint)
   }

   /**
    * Forwards to detectDistanceOutliers.
    */
   def filterByThreshold(input: DataFrame, col1: Array[String], outlierThreshold: Double, neighborProportion: Double, repartition: String): DataFrame = {
      OutlierDetector.detectDistanceOutliers(input, col1, outlierThreshold, neighborProportion, repartition)
   }

   /**
    * Forwards to detectLofOutliers. lofThreshold is an Int.
    */
   def filterColumns(input: DataFrame, col1: Array[String], minPts: Int, lofThreshold: Int, repartition: String): DataFrame = {
      OutlierDetector.detectLofOutliers(input, col1, minPts, lofThreshold, repartition)
   }

   /**
    * Forwards to detectTopNOutliers.
    */
   def filterRanges(input: DataFrame, col1: Array[String], outlierPoint: Int, nearestThreshold: Int, repartition: String): DataFrame = {
      OutlierDetector.detectTopNOutliers(input, col1, outlierPoint, nearestThreshold, repartition)
   }

   /**
    * Has the same signature as applyLimits but calls applyRanges. Do not swap the two.
    */
   def applyRanges(localSamplePoints: Array[OutlierPoint], topNIndex: Int, k: Int, outlierPoint: String): Unit = {
      OutlierDetector.computeLof(localSamplePoints, topNIndex, k, outlierPoint)
   }
}
