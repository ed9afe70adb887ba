/*
 * Mines frequent itemsets separately for each value of a grouping column, merges overlapping
 * itemsets within a group, and writes the result to a Hadoop filesystem as CSV. fpgrowth chains
 * the steps: it validates, runs one MLlib FPGrowth job per distinct group from the driver, unions
 * the group-tagged results, then hands them to mergeSimilarGroups and writeRdd.
 * computeFrequentItemsets repeats only the mining step and returns the RDD, so callers can merge
 * and write through the other public methods.
 */
package org.apache.spark.mllib.fpgrowth

import java.io.PrintWriter

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.spark.mllib.fpm.FPGrowth
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Dataset
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.col
import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.HashMap

/**
  * 频繁模式挖掘过程
  * 1、按分组变量分组执行FpGrowth算法计算频繁项集
  * 可通过minSupport参数控制生成的频繁项集数，minSupport值越小，生成频繁项集越多，反之越少
  * minFreq参数控制频繁项集的频数，minFreq值越大，保留下来的频繁律集越少，反之越多
  * 2、合并相似分组下的频繁项集
  * 如果两组频繁项集重复项达到一定比例p，则合并。p值越小，合并的项集越多。
  */
object FpGrowthPipeline {

  def fpgrowth(data:Dataset[Row], groupCol:String, targetCol:String, minSupport:Double,
               numPartitions:Int, minFreq:Long, p:Double, minItems:Int, uri:String, path:String):Unit = {
    // Arguments are checked before any Spark work; p is checked only later, inside
    // mergeSimilarGroups.
    require(data != null)
    require(groupCol != null && groupCol.trim.length != 0)
    require(targetCol != null && targetCol.trim.length != 0)
    require(minSupport > 0.0 && minSupport <= 1.0)
    require(numPartitions > 0)
    if(!containsAllColumns(data.schema.fieldNames, Array(groupCol, targetCol)))
      throw new IllegalArgumentException("数据集中不存在参数中的一个或者多个列名")
    /**
      * 缓存数据集
      */
    data.cache()
    // Distinct group values are collected to the driver and read as strings. Rows whose group is
    // null are never mined, and each remaining group costs one sequential FPGrowth run in the loop
    // below.
    val grouped = data.select(groupCol).distinct().collect().filter(f => f.get(0) != null).map(m => m.getString(0))
    val fpg = new FPGrowth().setMinSupport(minSupport).setNumPartitions(numPartitions)
    // This stays null when no non-null group value exists, and then no itemset is written.
    var freqs:RDD[(String, Array[Any])] = null
    grouped.foreach(g => {
      // Items are deduplicated per row because MLlib FPGrowth rejects transactions with repeated
      // items.
      val rdd = data.where(col(groupCol).equalTo(g)).select(targetCol).rdd.map(m => {
        m.getAs[scala.collection.TraversableOnce[Any]](0).toArray.distinct
      })
      val model = fpg.run(rdd)
      if(freqs == null)
        // The frequency filter is strict: with minFreq 5, an itemset seen in exactly 5 rows is
        // dropped and one seen in 6 is kept.
        freqs = model.freqItemsets.filter(f => f.freq > minFreq).map(m => (g, m.items))
      else
        freqs = freqs.union(model.freqItemsets.filter(f => f.freq > minFreq).map(m => (g, m.items)))
    })
    /**
      * 释放缓存
      */
    data.unpersist()
    // An empty RDD is passed when no group was mined, so the written file then holds only the
    // header.
    writeRdd(mergeSimilarGroups(if(freqs == null) data.sparkSession.sparkContext.emptyRDD else freqs, p, minItems), uri, path)
  }

  /**
    * 分类执行关联规则算法
    *
    * @param data 数据集
    * @param groupCol 分组列
    * @param minSupport 最小支持度
    * @param numPartitions 分区数
    * @param minFreq 最小频数
    */
  def computeFrequentItemsets(data:Dataset[Row], groupCol:String, targetCol:String,
                              minSupport:Double, numPartitions:Int, minFreq:Long):RDD[(String, Array[Any])] = {
    // Same validation and per-group mining as fpgrowth, without the merge and write steps.
    require(data != null)
    require(groupCol != null && groupCol.trim.length != 0)
    require(targetCol != null && targetCol.trim.length != 0)
    require(minSupport > 0.0 && minSupport <= 1.0)
    require(numPartitions > 0)
    if(!containsAllColumns(data.schema.fieldNames, Array(groupCol, targetCol)))
      throw new IllegalArgumentException("数据集中不存在参数中的一个或者多个列名")
    /**
      * 缓存数据集
      */
    data.cache()
    val grouped = data.select(groupCol).distinct().collect().filter(f => f.get(0) != null).map(m => m.getString(0))
    val fpg = new FPGrowth().setMinSupport(minSupport).setNumPartitions(numPartitions)
    var freqs:RDD[(String, Array[Any])] = null
    grouped.foreach(g => {
      val rdd = data.where(col(groupCol).equalTo(g)).select(targetCol).rdd.map(m => {
        m.getAs[scala.collection.TraversableOnce[Any]](0).toArray.distinct
      })
      val model = fpg.run(rdd)
      if(freqs == null)
        freqs = model.freqItemsets.filter(f => f.freq > minFreq).map(m => (g, m.items))
      else
        freqs = freqs.union(model.freqItemsets.filter(f => f.freq > minFreq).map(m => (g, m.items)))
    })
    /**
      * 释放缓存
      */
    data.unpersist()
    if(freqs == null) data.sparkSession.sparkContext.emptyRDD else freqs
  }

  /**
    * 验证数据集中是否存在参数中的列
    *
    * @param fields 数据集列集合
    * @param cols 参数中的列
    * @return 包含全部列，返回true，否则返回false
    */
  private def containsAllColumns(fields:Array[String], cols:Seq[String]):Boolean = {
    // Returns false at the first missing name, and an empty cols passes. The return inside the
    // closure exits the whole method.
    cols.foreach(c => {
      if(!fields.contains(c))
        return false
    })
    true
  }

  /**
    * 合并相似的分组
    *
    * @param rdd 分组频繁项集
    * @param p 重复率
    * @return 分组频繁项集
    */
  def mergeSimilarGroups(rdd:RDD[(String, Array[Any])], p:Double, minItems:Int):RDD[(String, Array[Any])] = {
    require(p >= 0.0 && p <= 1.0)
    //缓存数据集
    rdd.cache()
    val classMap = new HashMap[String, Array[Array[Any]]]()
    // All itemsets of one group meet in a single task and are folded into buffer in arrival order,
    // so which sets merge can depend on that order.
    val temp2 = rdd.groupBy(g => g._1).flatMap(t => {
      var buffer = new ArrayBuffer[Array[Any]]
      t._2.foreach(s => {
        // Itemsets shorter than minItems are dropped before any merging.
        if(s._2.length >= minItems) {
          if(buffer.isEmpty)
            buffer += s._2
          else {
            // 与已有项集重复项足够多时并入第一个匹配项集，其余匹配项集也并入后移除；无匹配则作为新项集加入
            var flag = true
            var first = 0
            var i = 0
            while(i < buffer.length) {
              val union = (buffer(i) ++ s._2).distinct
              // Both arrays hold distinct items, so the left side is their intersection size. For
              // example, buffer(i) [a,b,c] and s [b,c,d] have a union of 4, giving overlap 2; with
              // p 0.5 that meets 1.5 and merges. With p 0 every set passes, so each group
              // collapses to one set.
              if(((buffer(i).length + s._2.length - union.length) >= p * s._2.length)) {
                if(flag) {
                  // updated returns a new buffer rather than changing this one, which is why
                  // buffer is a var.
                  buffer = buffer.updated(i, union)
                  first = i
                } else {
                  // A later match is folded into the set that took s. i is stepped back because
                  // remove shifts the next element into slot i. Later tests still compare against
                  // s, not the grown set.
                  buffer(first) = (buffer(first) ++ buffer.remove(i)).distinct
                  i -= 1
                }
                flag = false
              }
              i += 1
            }
            if(flag)
              buffer += s._2
          }
        }
      })
      // One output pair is produced per surviving set, keyed by the group. A group whose sets were
      // all too short yields nothing.
      buffer.toArray.map(m => (t._1, m))
    })
    //释放缓存
    rdd.unpersist()
    temp2
  }

  /**
    * 将分组频繁集写出到csv文件中
    */
  private def writeFrequentMap(map:HashMap[String, Array[Array[Any]]], uri:String, path:String):Unit = {
    require(map != null)
    require(uri != null && uri.trim.length != 0)
    require(path != null && path.trim.length != 0)
    val conf = new Configuration()
    // Setting fs.defaultFS to uri makes FileSystem.get return that filesystem, so path resolves
    // there; create replaces any existing file.
    conf.set("fs.defaultFS", uri)
    val fileSys = FileSystem.get(conf)
    val output = fileSys.create(new Path(path))
    val writer = new PrintWriter(output)
    try {
      writer.write("stock,class_name,class_member\n")
      map.keySet.foreach(key => {
        map.get(key) match {
          case Some(array) => array.indices.foreach(i => {
            writer.write(key + "," + i + "," + array(i).mkString(";"))
            if(i != array.length - 1) writer.write("\n")
          })
          case None => println("none")
        }
      })
    } finally {
        writer.close()
    }
  }

  /**
    * 将分组频繁集写出到csv文件中
    */
  def writeRdd(rdd:RDD[(String, Array[Any])], uri:String, path:String):Unit = {
    require(rdd != null)
    require(uri != null && uri.trim.length != 0)
    require(path != null && path.trim.length != 0)
    val conf = new Configuration()
    conf.set("fs.defaultFS", uri)
    val fileSys = FileSystem.get(conf)
    val output = fileSys.create(new Path(path))
    val writer = new PrintWriter(output)
    try {
      writer.write("stock,class_member\n")
      // The whole RDD is collected to the driver. Each row is the group value, a comma, then the
      // items joined with ';'.
      rdd.collect().foreach(t => writer.write(t._1 + "," + t._2.mkString(";") + "\n"))
    } finally {
      writer.close()
    }
  }
}
