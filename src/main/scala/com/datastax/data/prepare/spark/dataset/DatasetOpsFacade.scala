package com.datastax.data.prepare.spark.dataset

import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * Thin forwarders to ItemSetMiner. They add no checks or defaults.
 */
object DatasetOpsFacade {
   def mineFrequentItems(spark: SparkSession, df: DataFrame, input: Double, columns: Int): DataFrame = {
      ItemSetMiner.mineFrequentItems(spark, df, input, columns)
   }

   /**
    * Returns Unit, so any output comes from the miner's own side effects.
    */
   def runFpGrowthPerGroup(spark: SparkSession, df: DataFrame, spuField: String, attrField: String, minSupport: Double, numPartitions: Int, topNDesc: Long, similarityThreshold: Double, maxItemsPerGroup: Int, exportPathDir: String): Unit = {
      ItemSetMiner.runFpGrowthPerGroup(spark, df, spuField, attrField, minSupport, numPartitions, topNDesc, similarityThreshold, maxItemsPerGroup, exportPathDir)
   }

   /**
    * maxPickCnt is a Double and excel a plain string. Both are forwarded as given.
    */
   def similarityMerge(ss: SparkSession, df: DataFrame, fieldName1: String, fieldName2: String, arrFieldName: String, maxPickCnt: Double, shareRationThreshold: Double, excel: String): DataFrame = {
      ItemSetMiner.similarityMerge(ss, df, fieldName1, fieldName2, arrFieldName, maxPickCnt, shareRationThreshold, excel)
   }
}
