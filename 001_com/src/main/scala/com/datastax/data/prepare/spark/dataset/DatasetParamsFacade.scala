package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.params.{OutlierPoint, OutlierRecord}
import org.apache.spark.sql.types.{StructField, StructType}
import org.apache.spark.sql.DataFrame

/**
 * Every method forwards to OutlierDetector.INSTANCE. Several names differ from their targets, so
 * check the target before relying on a name.
 */
object DatasetParamsFacade {
   def isValidField(column: StructField): Boolean = {
      OutlierDetector.INSTANCE.isSupportedColumn(column)
   }

   def selectColumns(fields: StructType, parsedInput: Array[String]): Array[String] = {
      OutlierDetector.INSTANCE.resolveColumns(fields, parsedInput)
   }

   def totalWeight(input: Array[OutlierRecord]): Double = {
      OutlierDetector.INSTANCE.totalWeight(input)
   }

   /**
    * totalWeight is an Int here, while totalWeight(input) returns a Double. The caller must
    * convert between them.
    */
   def applyParams(input: DataFrame, samplePoints: Array[OutlierPoint], totalWeight: Int): DataFrame = {
      OutlierDetector.INSTANCE.applyParams(input, samplePoints, totalWeight)
   }

   def toWeights(filteredSampledPoints: Array[OutlierPoint], offset: Int, point: String): Array[OutlierRecord] = {
      OutlierDetector.INSTANCE.toWeights(filteredSampledPoints, offset, point)
   }

   def countMatches(input: Array[OutlierPoint], index: Int, minDistance: Double, outlierPoint: String): Long = {
      OutlierDetector.INSTANCE.countMatches(input, index, minDistance, outlierPoint)
   }

   def applyLimits(localSamplePoints: Array[OutlierPoint], topNIndex: Int, k: Int, outlierPoint: String): Unit = {
      OutlierDetector.INSTANCE.applyLimits(localSamplePoints, topNIndex, k, outlierPoint)
   }

   /**
    * outlierPoint is a Long here but a String in applyLimits and applyRanges.
    */
   def applyThresholds(localSamplePoints: Array[OutlierPoint], threshold: Double, totalPointsValue: Double, columnName: String, outlierPoint: Long): Unit = {
      OutlierDetector.INSTANCE.applyThresholds(localSamplePoints, threshold, totalPointsValue, columnName, outlierPoint)
   }

   /**
    * Forwards to detectDistanceOutliers.
    */
   def filterByThreshold(input: DataFrame, col1: Array[String], outlierThreshold: Double, neighborProportion: Double, repartition: String): DataFrame = {
      OutlierDetector.INSTANCE.detectDistanceOutliers(input, col1, outlierThreshold, neighborProportion, repartition)
   }

   /**
    * Forwards to detectLofOutliers. lofThreshold is an Int.
    */
   def filterColumns(input: DataFrame, col1: Array[String], minPts: Int, lofThreshold: Int, repartition: String): DataFrame = {
      OutlierDetector.INSTANCE.detectLofOutliers(input, col1, minPts, lofThreshold, repartition)
   }

   /**
    * Forwards to detectTopNOutliers.
    */
   def filterRanges(input: DataFrame, col1: Array[String], outlierPoint: Int, nearestThreshold: Int, repartition: String): DataFrame = {
      OutlierDetector.INSTANCE.detectTopNOutliers(input, col1, outlierPoint, nearestThreshold, repartition)
   }

   /**
    * Has the same signature as applyLimits but calls applyRanges. Do not swap the two.
    */
   def applyRanges(localSamplePoints: Array[OutlierPoint], topNIndex: Int, k: Int, outlierPoint: String): Unit = {
      OutlierDetector.INSTANCE.applyRanges(localSamplePoints, topNIndex, k, outlierPoint)
   }
}
