/*
 * Exposes the per-group frequent-itemset pipeline through a single facade. Each method passes its
 * arguments unchanged to the method of the same name in FpGrowthPipeline, so validation, caching
 * and all Spark work happen there.
 */
package org.apache.spark.mllib.fpgrowth

import org.apache.spark.sql.Dataset
import org.apache.spark.sql.Row
import org.apache.spark.rdd.RDD

object FpGrowthApi {

  /**
    * 将分组频繁集写出到csv文件中
    */
  def writeRdd(rdd:RDD[(String, Array[Any])], uri:String, path:String):Unit = {
    FpGrowthPipeline.writeRdd(rdd, uri, path)
  }

  /**
    * 合并相似的分组
    */
  def mergeSimilarGroups(rdd:RDD[(String, Array[Any])],p:Double, minItems:Int):RDD[(String, Array[Any])] = {
    FpGrowthPipeline.mergeSimilarGroups(rdd, p, minItems)
  }

  /**
    * 分类执行关联规则算法
    * @param groupCol 分组列
    * @param minSupport 最小支持度
    * @param numPartitions 分区数
    * @param minFreq 最小频数
    */
  def computeFrequentItemsets(dataset: Dataset[Row], groupCol:String, targetCol:String,
                              minSupport: Double,
                              numPartitions: Int, minFreq:Long): RDD[(String, Array[Any])] = {
    FpGrowthPipeline.computeFrequentItemsets(dataset, groupCol, targetCol, minSupport, numPartitions, minFreq)
  }

  /**
   * Runs the whole pipeline in one call. It mines itemsets per group, merges similar ones within
   * each group using p and minItems, and writes the result as CSV to path on the filesystem at
   * uri.
   */
  def fpgrowth(dataset: Dataset[Row], groupCol:String, targetCol:String,
               minSupport: Double,
               numPartitions: Int, minFreq:Long,
               p:Double, minItems:Int, uri:String, path:String):Unit = {
    FpGrowthPipeline.fpgrowth(dataset, groupCol, targetCol, minSupport, numPartitions, minFreq, p, minItems, uri, path)
  }
}
