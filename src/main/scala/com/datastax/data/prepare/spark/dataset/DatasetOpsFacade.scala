/*
 * Gives callers one entry point to three ItemSetMiner operations, passing a SparkSession, a
 * DataFrame and tuning values straight through.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * Thin forwarders to ItemSetMiner. They add no checks or defaults.
 */
object DatasetOpsFacade {
   def mineFrequentItems(spark: SparkSession, df: DataFrame, similarityThreshold: Double, minItems: Int): DataFrame = {
      ItemSetMiner.mineFrequentItems(spark, df, similarityThreshold, minItems)
   }

   /**
    * This is the only forwarder here returning Unit, so any result it has comes from
    * ItemSetMiner's side effects, with exportPathDir handed on as given.
    */
   def runFpGrowthPerGroup(spark: SparkSession, df: DataFrame, groupCol: String, targetCol: String, minSupport: Double, numPartitions: Int, minFreq: Long, similarityThreshold: Double, minItems: Int, exportPathDir: String): Unit = {
      ItemSetMiner.runFpGrowthPerGroup(spark, df, groupCol, targetCol, minSupport, numPartitions, minFreq, similarityThreshold, minItems, exportPathDir)
   }

   /**
    * The threshold and minSim arguments stay separate and keep their order when handed on, so
    * swapping them at a call site changes behaviour silently.
    */
   def similarityMerge(ss: SparkSession, df: DataFrame, xCol: String, yCol: String, simCol: String, threshold: Double, minSim: Double, tempPath: String): DataFrame = {
      ItemSetMiner.similarityMerge(ss, df, xCol, yCol, simCol, threshold, minSim, tempPath)
   }
}
