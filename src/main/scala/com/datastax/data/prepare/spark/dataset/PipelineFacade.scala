package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.TradeSimilarity.{computeRecordSimilarity, computeTradeSimilarity, computeTradeSimilarityCheckpointed, computeTradeDaySimilarity, isMissingValue}
import org.apache.spark.sql.{DataFrame, SparkSession}

object PipelineFacade {
  def runClustering(session: SparkSession, dataset: DataFrame, idColX: String, idColY: String,
                    infoCol1: String, infoCol2: String, joinUniqueIds: Boolean, numPartitions: Int,
                    clusterThreshold: Double, clusterMaxIter: Int, xColName: String,
                    yColName: String, clusterColName: String, minHandleSize: Int): DataFrame = {
    // This is the only entry point that takes clusterColName and minHandleSize.
    computeTradeSimilarityCheckpointed(session, dataset, idColX, idColY, infoCol1, infoCol2,
      joinUniqueIds, numPartitions, clusterThreshold, clusterMaxIter, xColName, yColName,
      clusterColName, minHandleSize)
  }

  def runSimpleClustering(session: SparkSession, dataset: DataFrame, idColX: String, idColY: String,
                          infoCol1: String, infoCol2: String, joinUniqueIds: Boolean, numPartitions: Int,
                          clusterThreshold: Double, clusterMaxIter: Int, xColName: String,
                          yColName: String): DataFrame = {
    // The same arguments as runClustering minus the cluster column name and minimum handle size,
    // passed to computeTradeSimilarity.
    computeTradeSimilarity(session, dataset, idColX, idColY, infoCol1, infoCol2,
      joinUniqueIds, numPartitions, clusterThreshold, clusterMaxIter, xColName, yColName)
  }

  def runWeightedClustering(session: SparkSession, dataset: DataFrame, idColX: String, idColY: String,
                    infoCol1: String, infoCol2: String, infoCol3: String, infoCol4: String,
                    infoCol5: String, infoCol6: String, infoCol7: String, clusterMinThreshold: Double): DataFrame = {
    // Takes seven info columns and a single minimum threshold, with no partition or iteration
    // settings.
    TradeSimilarity.computeAccountSimilarity(session, dataset, idColX, idColY,
      infoCol1, infoCol2, infoCol3, infoCol4,
      infoCol5, infoCol6, infoCol7, clusterMinThreshold)
  }

  def averageOverlap(col1: Seq[String], col2: Seq[String]): Double = {
    computeRecordSimilarity(col1, col2)
  }

  /**
   * Returns whatever isMissingValue returns for the two strings.
   */
  def areSimilarIds(s1: String, s2: String): Boolean = {
    isMissingValue(s1, s2)
  }

  /**
   * The threshold here is an Int, unlike the Double thresholds of the clustering entry points.
   */
  def computeJaccard(s1: Seq[String], s2: Seq[String], threshold: Int): Double = {
    computeTradeDaySimilarity(s1, s2, threshold)
  }
}
