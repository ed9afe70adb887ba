package com.datastax.data.prepare.spark.dataset

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * Each method only forwards to StockFpGrowthJob. Behaviour on empty or invalid input is
 * whatever that job defines.
 */
object RddPipeline {

   def main(args: Array[String]): Unit = {
      StockFpGrowthJob.main(args)
   }

   def toPairRdd(df: DataFrame, spuField: String, attrField: String, minSupport: Double, numPartitions: Int, topN: Long): RDD[(String, Array[Any])] = {
      StockFpGrowthJob.mineFrequentItemsets(df, spuField, attrField, minSupport, numPartitions, topN)
   }

   def loadDataset(spark: SparkSession): DataFrame = {
      StockFpGrowthJob.buildMergedDataset(spark)
   }

   /**
    * The third argument is a topN description here but a file name in exportRdd. The two call
    * different job methods.
    */
   def saveRdd(rdd: RDD[(String, Array[Any])], outputDir: String, topNDesc: String): Unit = {
      StockFpGrowthJob.exportFreqCsv(rdd, outputDir, topNDesc)
   }

   def exportRdd(rdd: RDD[(String, Array[Any])], outputDir: String, fileName: String): Unit = {
      StockFpGrowthJob.writeCsvToHdfs(rdd, outputDir, fileName)
   }

   /**
    * Forwards to mergeRelated. The two numeric arguments are passed through unchecked.
    */
   def filterRdd(rdd: RDD[(String, Array[Any])], similarityThreshold: Double, maxItemsPerGroup: Int): RDD[(String, Array[Any])] = {
      StockFpGrowthJob.mergeRelated(rdd, similarityThreshold, maxItemsPerGroup)
   }

   /**
    * All eleven arguments go to mineAndExportGroups in the same order. Keep both signatures
    * aligned when either one changes.
    */
   def runPipeline(spark: SparkSession, df: DataFrame, spuField: String, attrField: String, minSupport: Double, numPartitions: Int, topNDesc: Long, similarityThreshold: Double, maxItemsPerGroup: Int, exportPathDir: String, saveExcelDesc: String): Unit = {
      StockFpGrowthJob.mineAndExportGroups(spark, df, spuField, attrField, minSupport, numPartitions, topNDesc, similarityThreshold, maxItemsPerGroup, exportPathDir, saveExcelDesc)
   }
}
