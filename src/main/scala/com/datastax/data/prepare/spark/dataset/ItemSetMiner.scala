/*
 * Mines groups of related items with Spark in two ways. similarityMerge takes a table of (item,
 * item, similarity) edges and keeps fusing the most similar pair into one node named "a_b",
 * rebuilding the edges after each fusion. It stops once the top similarity falls below a
 * threshold, and it checkpoints along the way. runFpGrowthPerGroup fits FPGrowth separately for
 * each distinct group value and keeps item sets that are frequent enough. It then hands them to
 * mineFrequentItems, which folds them longest first into a SimilarSetCollector, and writes each
 * group's result as CSV in its own directory.
 */
package com.datastax.data.prepare.spark.dataset

import java.net.URI

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.ml.fpm.FPGrowth
import org.apache.spark.sql.{DataFrame, Dataset, SaveMode, SparkSession}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.DoubleType

/**
  * 频繁项集挖掘
  */
object ItemSetMiner extends Serializable {

  /**
    * 相似项集合并, 生成关系网络
    *
    * 最大相似度合并
    * 需要设置 checkpoint
    *
    * @param spark        spark session
    * @param df           数据集
    * @param xCol         item1列
    * @param yCol         item2列
    * @param simCol       相似列名
    * @param threshold    最大相似度阈值
    * @param minSim       最小相似度阈值, 用于过滤结果
    * @param tempPath     checkpoint保存路径
    * @return 返回生成的关系数据
    */
  def similarityMerge(spark: SparkSession, df: DataFrame, xCol: String, yCol: String,
                      simCol: String, threshold: Double, minSim: Double,
                      tempPath: String): DataFrame = {
    import spark.implicits._
    // The filesystem is resolved from tempPath's URI, so the checkpoint cleanup below lists and
    // deletes on the same filesystem that holds the checkpoints.
    val fs = FileSystem.get(new URI(tempPath), new Configuration())
    spark.sparkContext.setCheckpointDir(tempPath + "/_hc_checkpoint")
    // The x and y columns must be strings for the later as[(String, String, Double)] conversion;
    // similarity is cast to Double.
    val dataset = df.select(col(xCol), col(yCol), col(simCol).cast(DoubleType))

    // Counts calls to the reduce function. It stays 0 when only one edge is left, because reduce
    // then has nothing to combine, so a nonzero value means at least two edges remain.
    val accu = spark.sparkContext.longAccumulator

    /**
      * 合并最大相似度的项
      */
    def mergeMaxPair(df2: Dataset[(String, String, Double)], maxRow: (String, String, Double)): Dataset[(String, String, Double)] = {
      val t1 = maxRow._1 + "_" + maxRow._2
      // Drops the chosen edge itself so the merged node gets no edge to itself.
      val dataset = df2.filter(r => !(r._1.equals(maxRow._1) && r._2.equals(maxRow._2)))
      dataset.mapPartitions(_.map(a1 => {
        // Example with max (a,b): (c,d,0.7) becomes 1.4 and sums back to 0.7; (a,c,0.4) and
        // (c,b,0.6) both become (a_b,c) and average to 0.5; a lone (a,c,0.4) gives 0.2.
        if (!a1._1.equals(maxRow._1) && !a1._1.equals(maxRow._2)) {
          if (!a1._2.equals(maxRow._1) && !a1._2.equals(maxRow._2))
            (a1._1, a1._2, a1._3 * 2)
          else
            (t1, a1._1, a1._3)
        } else {
          (t1, a1._2, a1._3)
        }
      }
      ))
        .groupBy(col("_1"), col("_2"))
        .agg(sum(col("_3")) / 2)
        .toDF(xCol, yCol, simCol).as[(String, String, Double)]
    }

    val df1 = dataset.as[(String, String, Double)]

    // Ties keep the first row. An empty dataset makes reduce throw.
    var maxRow = df1.reduce((s1, s2) => {
      accu.add(1)
      if (s1._3 >= s2._3) s1 else s2
    })

    var df2 = df1
    var i = 0
    println("df2 begin count: " + df2.count())
    while (maxRow._3 >= threshold && accu.value > 0) {
      println("maxRow:(" + maxRow._1 + ", " + maxRow._2 + ", " + maxRow._3 + ")")
      val start = System.currentTimeMillis()
      // Converted to an RDD so it can be checkpointed; every iteration adds another stage to the
      // lineage.
      val df3 = mergeMaxPair(df2, maxRow).rdd

      if ((i + 1) % 20 == 0) {
        // This only marks the RDD. The files are written by the next action, the reduce below, and
        // that cuts the lineage every 20 iterations.
        df3.checkpoint()
      }

      // The RDD comes back with tuple column names _1.._3, so they are renamed to the caller's
      // names.
      df2 = spark.createDataset(df3)
        .withColumnRenamed("_1", xCol)
        .withColumnRenamed("_2", yCol)
        .withColumnRenamed("_3", simCol).as[(String, String, Double)]

      // Reset before the reduce so the count reflects only the current df2.
      accu.reset()
      maxRow = df2.reduce((s1, s2) => {
        accu.add(1)
        if (s1._3 >= s2._3) s1 else s2
      })
      // After the reduce has written df3's checkpoint, the older checkpoints are no longer read.
      if ((i + 1) % 200 == 0) {
        println("clear checkpoint files begin...")
        // Both sides are qualified so the live checkpoint path compares equal to the paths that
        // listStatus returns.
        val live = df3.getCheckpointFile.map(f => fs.makeQualified(new Path(f)))
        spark.sparkContext.getCheckpointDir.map(new Path(_)).filter(fs.exists).foreach(dir =>
          fs.listStatus(dir).map(_.getPath).filterNot(p => live.contains(fs.makeQualified(p))).foreach(fs.delete(_, true)))
        println("clear checkpoint files end")
      }
      val end = System.currentTimeMillis()
      println("loop(" + i + ") time: " + (end - start))
      i += 1
    }

    // 最后一组数据没有得到合并, 也需要写入结果
    if (accu.value == 0) {
      val rows = Seq((maxRow._1 + "_" + maxRow._2, "", maxRow._3))
      df2 = rows.toDF(xCol, yCol, simCol).as[(String, String, Double)]
    }
    println("df2 result count: " + df2.count())
    // Keeps only merged rows (a "_" in either name) at or above minSim, and outputs the similarity
    // plus "x;y".
    df2.filter(col(simCol) >= minSim && (col(xCol).contains("_") || col(yCol).contains("_")))
      .select(col(simCol), concat_ws(";" , col(xCol), col(yCol)))
  }

  /**
    * 分组进行FPGrowth算法挖掘频繁项, 并将结果保存到文件中
    *
    * 注意: 使用csv保存结果, 所以保证目标列的数据中不能含有","号,
    * FPGrowth目标列有多列的情况请使用其他字符拼接后再传进来
    * @param spark                spark session
    * @param data                 数据
    * @param groupCol             分组列的列名
    * @param targetCol            计算频繁项的那一列，该列的数据类型必须是Array
    * @param minSupport           FPGrowth最小支持度
    * @param numPartitions        FPGrowth numPartition参数
    * @param minFreq              保留最小出现频次
    * @param p                    相似度合并阈值
    * @param minItems             保留项集合最少项个数
    * @param path                 保存结果的根路径, 每个分组的结果以csv格式保存在path + "/" + g下, g是分组名
    */
  def runFpGrowthPerGroup(spark: SparkSession, data: DataFrame, groupCol: String, targetCol: String, minSupport: Double,
             numPartitions: Int, minFreq: Long, p: Double, minItems: Int, path: String): Unit = {

    import spark.implicits._

    println("FPGrowth开始....")
    require(data != null)
    require(groupCol != null && groupCol.trim.length != 0)
    require(targetCol != null && targetCol.trim.length != 0)
    // minSupport must lie in (0, 1].
    require(minSupport > 0 && minSupport <= 1)

    def hasColumn(fields: Array[String], cols: String*): Boolean = {
      cols.forall(c => fields.contains(c))
    }

    if (!hasColumn(data.schema.fieldNames, groupCol, targetCol)) throw new IllegalArgumentException("数据集中不存在参数中的一个或者多个列名")

    val df = data.select(groupCol, targetCol)

    val fpg = new FPGrowth()
      .setItemsCol(targetCol)
      .setMinSupport(minSupport)

    // A value of 0 or less leaves FPGrowth's default partitioning.
    if (numPartitions > 0) fpg.setNumPartitions(numPartitions)

    // Distinct groups are collected to the driver; the group column must be a string.
    val groups = df.select(groupCol).distinct().map(_.getString(0)).collect()

    if (groups.length != 0) {
      // Null groups are skipped, and groups run one after another.
      groups.filter(_ != null).foreach(g => {
        // If one group fails, the stack trace is printed and the loop goes on to the next group.
        try {
          val start = System.currentTimeMillis()
          println(g + "开始执行FPGrowth...")
          val t = df.where(col(groupCol).equalTo(g)).select(targetCol)
          val model = fpg.fit(t)

          println("FPGrowth 结束, 开始合并频繁集...")
          val freqItemsets = model.freqItemsets.filter(col("freq") >= minFreq)

          val result = mineFrequentItems(spark, freqItemsets.select("items"), p, minItems)

          // Each class_member sequence becomes one ";"-joined string, written as a single CSV file
          // that overwrites path/g.
          result.withColumn("stock", lit(g))
            .select(col("stock"), concat_ws(";", col("class_member")).alias("class_member"))
            .repartition(1)
            .write.option("header", true)
            .mode(SaveMode.Overwrite)
            .csv(path + "/" + g)

          println(g + " 执行结束")
          val end = System.currentTimeMillis()
          println(g + " 执行FPGrowth消耗的时间为：" + (end - start))
          println("====================")
        } catch {
          case e: Exception =>
            println(g + " 出错")
            e.printStackTrace()
        }
      })
    } else {
      println(groupCol + "数据为空")
    }

    println("FPGrowth结束")
  }

  /**
    * 合并根据FPGrowth算法产生的频繁项集
    * @param spark                spark session
    * @param data                 频繁项集数据, 列名为items
    * @param p                    相似集合并阈值, 大于这个值的集合将被合并
    * @param minItems             保留项个数, 小于这个个数的项将被过滤
    * @return 返回过滤后的数据, 其中class_member是筛选出的项, 是一个seq集合
    */
  def mineFrequentItems(spark: SparkSession, data: DataFrame, p: Double, minItems: Int): DataFrame = {
    import spark.implicits._
    // Single-item sets are dropped before merging.
    val rdd = data.as[Seq[String]].filter(_.length != 1).rdd

    // One partition plus a descending length sort feeds the collector every set in one sequence,
    // longest first; aggregate returns the collector to the driver.
    val result = rdd.repartition(1)
      .sortBy(s => s.length, ascending = false)
      .aggregate(new SimilarSetCollector(p))((a, s) =>
        a.addSet(s), (a1, a2) => a1.mergeFrom(a2)).getList

    // Keeps only sets with at least minItems items.
    result.toDF("class_member")
      .filter(row => row.getAs[Seq[String]](0).length >= minItems)
  }
}
