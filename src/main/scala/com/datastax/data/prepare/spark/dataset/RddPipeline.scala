/*
 * Exposes StockFpGrowthJob steps under other names: loading the merged dataset, mining itemsets
 * per group, merging related results and writing them out. runPipeline chains the steps in one
 * call, while the other methods let a caller run them one at a time.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * Each method only forwards to StockFpGrowthJob. Behaviour on empty or invalid input is
 * whatever that job defines.
 */
object RddPipeline {

   /**
    * The command-line arguments reach the job's main unchanged.
    */
   def main(args: Array[String]): Unit = {
      StockFpGrowthJob.main(args)
   }

   def mineFrequentItemsets(df: DataFrame, groupCol: String, targetCol: String, minSupport: Double, numPartitions: Int, minFreq: Long): RDD[(String, Array[Any])] = {
      StockFpGrowthJob.mineFrequentItemsets(df, groupCol, targetCol, minSupport, numPartitions, minFreq)
   }

   /**
    * No DataFrame is passed in; the job builds the dataset from the session alone.
    */
   def loadDataset(spark: SparkSession): DataFrame = {
      StockFpGrowthJob.buildMergedDataset(spark)
   }

   /**
    * saveRdd and exportRdd take identical arguments but forward to different job methods,
    * exportFreqCsv and writeCsvToHdfs, so one cannot stand in for the other.
    */
   def saveRdd(rdd: RDD[(String, Array[Any])], uri: String, path: String): Unit = {
      StockFpGrowthJob.exportFreqCsv(rdd, uri, path)
   }

   def exportRdd(rdd: RDD[(String, Array[Any])], uri: String, path: String): Unit = {
      StockFpGrowthJob.writeCsvToHdfs(rdd, uri, path)
   }

   /**
    * The two numeric arguments are passed through unchecked.
    */
   def mergeRelated(rdd: RDD[(String, Array[Any])], similarityThreshold: Double, minItems: Int): RDD[(String, Array[Any])] = {
      StockFpGrowthJob.mergeRelated(rdd, similarityThreshold, minItems)
   }

   /**
    * The eleven arguments are passed positionally in the same order, so adding or reordering a
    * parameter must match the job's signature.
    */
   def runPipeline(spark: SparkSession, df: DataFrame, groupCol: String, targetCol: String, minSupport: Double, numPartitions: Int, minFreq: Long, similarityThreshold: Double, minItems: Int, uri: String, path: String): Unit = {
      StockFpGrowthJob.mineAndExportGroups(spark, df, groupCol, targetCol, minSupport, numPartitions, minFreq, similarityThreshold, minItems, uri, path)
   }
}
