/*
 * Mines sets of accounts that repeatedly trade the same security together by running Spark MLlib
 * FPGrowth separately for each distinct value of a grouping column. main runs the steps in order.
 * buildMergedDataset turns raw trade rows into one transaction per security, direction and day.
 * mineFrequentItemsets unions each group's frequent itemsets into one lazy RDD, and mergeRelated
 * folds overlapping itemsets within each group. exportFreqCsv writes the result, and that write
 * makes the whole chain execute. mineAndExportGroups and writeCsvToHdfs are other output paths:
 * per-group directories, or one file written from the driver.
 */
package com.datastax.data.prepare.spark.dataset

import java.io.PrintWriter

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.mllib.fpm.FPGrowth
import org.apache.spark.rdd.RDD
import org.apache.spark.sql._
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import com.datastax.insight.core.driver.SparkContextBuilder

import scala.collection.mutable.ArrayBuffer

/**
  * 针对股票数据的分组FpGrowth实现
  *
  */
object StockFpGrowthJob {

  /**
    * 计算并导出结果
    *
    * @param data          待统计数据集
    * @param groupCol      分组字段名
    * @param targetCol     统计字段名
    * @param minSupport    最小支持度
    * @param numPartitions 分区数
    * @param minFreq       最小频度
    * @param p             合并比例
    * @param minItems      类别下的最小元素数
    * @param uri           hdfs uri
    * @param path          导出路径
    */
  def mineAndExportGroups(spark: SparkSession, data: DataFrame, groupCol: String, targetCol: String, minSupport: Double, numPartitions: Int, minFreq: Long, p: Double, minItems: Int, uri: String, path: String): Unit = {

    println("fpgrowth开始....")

    require(data != null)
    require(groupCol != null && groupCol.trim.length != 0)
    require(targetCol != null && targetCol.trim.length != 0)
    require(minSupport > 0.0 && minSupport <= 1.0)

    import spark.implicits._

    if (containsAllColumns(data.schema.fieldNames, Seq(groupCol, targetCol))) {

      // Distinct group values are collected to the driver and nulls are dropped. getString means
      // the group column must hold strings.
      val grouped = data.select(groupCol)
        .distinct()
        .collect()
        .filter(_.get(0) != null)
        .map(_.getString(0))

      // One FPGrowth instance is configured once and reused for every group. A non-positive
      // numPartitions leaves MLlib's default partitioning.
      val fpg = new FPGrowth()
        .setMinSupport(minSupport)

      //如果没有指定分区数，则由算法自动确定
      if (numPartitions > 0)
        fpg.setNumPartitions(numPartitions)

      // Holds only the current group's itemsets; it is overwritten on each pass and written out
      // inside the loop.
      var freqs: RDD[(String, Array[Any])] = null

      for (g <- grouped) {

        val start = System.currentTimeMillis()
        println(s"${g} 开始执行FPGrowth...")

        // Each group re-filters the full dataset. The target column must be an array of strings,
        // and distinct is needed because MLlib FPGrowth rejects transactions with repeated items.
        val model = fpg.run(data.where(col(groupCol).equalTo(g))
          .select(targetCol)
          .rdd
          .map(r => r.getAs[scala.collection.mutable.WrappedArray[String]](0).toArray[Any].distinct))

        // The frequency floor is inclusive here (freq >= minFreq), while mineFrequentItemsets uses
        // a strict comparison.
        freqs = model.freqItemsets
          .filter(_.freq >= minFreq)
          .map(f => (g, f.items))

        // Items become strings so spark.implicits can derive an encoder, since Array[Any] has
        // none.
        val rdd = freqs.map(s => {
          (s._1, s._2.map(x => x.toString))
        })
        spark.createDataset(rdd)
          .toDF("stock", "class_member")
          .select(col("stock"), concat_ws(";", col("class_member")).alias("class_member"))
          .repartition(1)
          .write
          .option("header", true)
          .mode(SaveMode.Overwrite)
          .csv(uri + path + "/" + g)
        println(s"${g} FPGrowth结束")
        val end = System.currentTimeMillis()
        println(s"${g} FPGrowth执行消耗时间为：${end - start}")
      }

      println("fpgrowth结束")

    } else
      throw new IllegalArgumentException("数据集中不存在参数中的一个或者多个列名")
  }

  /**
   * True when every requested name appears in the schema, using exact string equality. An empty
   * cols returns true.
   */
  private def containsAllColumns(fields: Array[String], cols: Seq[String]): Boolean = {
    cols.forall(c => fields.contains(c))
  }

  /**
    * 合并有交集的数组
    * <p>
    * 根据minItems对不满足的最小数量的数据进行过滤，该类数据不参与计算，将被抛弃。
    * </p>
    * p1值决定了两个数组合并的阈值
    * <p>
    * 合并有交集的数组，如果两个数组的交集不小于新数组长度的p1，则对这两个数组执行合并
    * </p>
    *
    * @param rdd      数据集
    * @param p1       合并阈值[0,1]
    * @param minItems 类别下的最小元素数
    * @return 合并后的rdd
    */
  def mergeRelated(rdd: RDD[(String, Array[Any])], p1: Double, minItems: Int): RDD[(String, Array[Any])] = {

    println("mergeRelated开始。。。")

    require(p1 >= 0 && p1 <= 1, "p小于0或者大于1")

    require(rdd != null, "rdd为空")

    require(minItems >= 0, "minItems小于0")

    // groupBy shuffles every itemset of a key into one in-memory iterable. The merge below is
    // greedy, so its result depends on the order in which itemsets arrive.
    val temp2 = rdd.groupBy(_._1)
      .flatMap(t => {

        var buffer = ArrayBuffer[Array[Any]]()

        for (s <- t._2) {

          // Itemsets shorter than minItems are dropped; minItems 0 keeps them all.
          if (s._2.length >= minItems) {
            if (buffer.isEmpty)
              buffer += s._2
            else {

              var flag = true
              var first = 0
              var i = 0
              while (i < buffer.length) {
                // The overlap is |a| + |b| - |a ∪ b|. This equals the intersection size because
                // itemsets hold no duplicate items. With p1 = 0 every pair qualifies, so a whole
                // group collapses into one set.
                val union = (buffer(i) ++ s._2).distinct
                // Example with p1 = 0.5, buffer [[a,b],[c,d]] and s = [b,c]. Index 0 overlaps by 1
                // >= 1, so it becomes [a,b,c] and first = 0. Index 1 also overlaps s by 1, so it
                // is removed and folded in, leaving [[a,b,c,d]].
                if ((buffer(i).length + s._2.length - union.length) >= p1 * s._2.length) {
                  //第一次满足阈值时用并集替换该数组，之后满足阈值的数组并入该并集后被删除
                  if (flag) {
                    buffer = buffer.updated(i, union)
                    first = i
                    i += 1
                  } else
                    // Later matches are still tested against s, not against the grown union.
                    // remove shifts the remaining entries left, which is why i is not advanced
                    // here.
                    buffer(first) = (buffer(first) ++ buffer.remove(i)).distinct

                  flag = false
                } else
                  i += 1
              }

              // No existing set met the threshold, so s starts a new cluster.
              if (flag)
                buffer += s._2
            }
          }
        }

        val result = buffer.toArray.map(n => (t._1, n))

        buffer.clear()

        result
      })

    // The flatMap is lazy, so this prints before any merging runs.
    println("mergeRelated结束。")

    temp2
  }

  /**
    * 使用FPGrowth算法挖掘频繁项集
    *
    * @param data          待统计数据集
    * @param groupCol      分组字段名
    * @param targetCol     统计字段名
    * @param minSupport    最小支持度
    * @param numPartitions 分区数
    * @param minFreq       最小频度
    * @return 频繁项集
    */
  def mineFrequentItemsets(data: DataFrame, groupCol: String, targetCol: String, minSupport: Double, numPartitions: Int, minFreq: Long): RDD[(String, Array[Any])] = {

    require(data != null)
    require(groupCol != null && groupCol.trim.length != 0)
    require(targetCol != null && targetCol.trim.length != 0)
    require(minSupport > 0.0 && minSupport <= 1.0)
    require(numPartitions > 0)

    if (containsAllColumns(data.schema.fieldNames, Seq(groupCol, targetCol))) {

      val grouped = data.select(groupCol)
        .distinct()
        .collect()
        .filter(_.get(0) != null)
        .map(_.getString(0))

      val fpg = new FPGrowth()
        .setMinSupport(minSupport)
        .setNumPartitions(numPartitions)

      // Stays null when there is no non-null group value, and null is then returned.
      var freqs: RDD[(String, Array[Any])] = null

      grouped.foreach(g => {

        // run launches Spark jobs for each group, one group at a time, inside this driver-side
        // loop.
        val model = fpg.run(data.where(col(groupCol).equalTo(g))
          .select(targetCol)
          .rdd
          .map(r => r.getAs[scala.collection.mutable.WrappedArray[String]](0).toArray[Any].distinct))

        // The comparison is strict. With minFreq 0 every itemset still passes, because each
        // frequency is at least 1. Results accumulate through union, so the lineage grows with the
        // number of groups.
        if (freqs == null)
          freqs = model.freqItemsets
            .filter(_.freq > minFreq)
            .map(f => (g, f.items))
        else freqs = freqs.union(model.freqItemsets
          .filter(_.freq > minFreq)
          .map(f => (g, f.items)))
      })

      freqs
    } else
      throw new IllegalArgumentException("数据集中不存在参数中的一个或者多个列名")
  }

  /**
    * 导出to hdfs
    */
  private def writeMapToHdfs(map: scala.collection.mutable.HashMap[String, Array[Array[Any]]], uri: String, path: String): Unit = {

    require(map != null)
    require(uri != null && uri.trim.length != 0)
    require(path != null && path.trim.length != 0)

    // Setting fs.defaultFS makes FileSystem.get return the file system named by uri, and create
    // overwrites any existing file at path.
    val conf = new Configuration
    conf.set("fs.defaultFS", uri)
    val fileSys: FileSystem = FileSystem.get(conf)

    val output = fileSys.create(new Path(path))
    val writer = new PrintWriter(output)
    try {

      // class_name is the itemset's index within its key's array: a key holding two arrays yields
      // class names 0 and 1.
      writer.write("stock,class_name,class_member\n")
      for (key <- map.keySet) {

        map.get(key) match {
          case Some(array) => {

            for (i <- array.indices) {

              writer.write(s"${key},${i},${array(i).mkString(";")}")

              if (i != array.length - 1)
                writer.write("\n")
            }
          }
          case None => println("none")
        }
      }
    } finally {
      writer.close()
    }
  }

  /**
    * 将集合导出为CSV
    */
  def exportFreqCsv(rdd: RDD[(String, Array[Any])], uri: String, path: String): Unit = {

    println("freq2csv开始。。。")

    require(rdd != null)
    require(uri != null && uri.trim.length != 0)
    require(path != null && path.trim.length != 0)

    // Items are joined with ';' through toString, so Array(x, y) becomes "x;y".
    val temp = rdd.map(t => Row(t._1, t._2.mkString(";")))

    val spark = SparkContextBuilder.getSession()

    val schema = StructType(
      StructField("stock", StringType, true) :: StructField("class_member", StringType, true) :: Nil
    )

    // This write is the action that runs all upstream lazy work, including the FPGrowth unions and
    // mergeRelated. Spark creates a directory at uri + "/" + path holding a single part file.
    spark.createDataFrame(temp, schema)
      .repartition(1)
      .write
      .option("header", true)
      .mode(SaveMode.Overwrite)
      .csv(uri + "/" + path)

    println("freq2csv结束。")
  }

  /**
    * 将rdd导出为CSV
    *
    * @param rdd  数据集
    * @param uri  hdfs uri
    * @param path 导出路径
    */
  def writeCsvToHdfs(rdd: RDD[(String, Array[Any])], uri: String, path: String): Unit = {

    require(rdd != null)
    require(uri != null && uri.trim.length != 0)
    require(path != null && path.trim.length != 0)

    val conf = new Configuration
    conf.set("fs.defaultFS", uri)
    val fileSys: FileSystem = FileSystem.get(conf)

    val output = fileSys.create(new Path(path))
    val writer = new PrintWriter(output)
    try {

      writer.write("stock,class_member\n")

      // collect pulls the whole RDD into driver memory. Rows go to one file, each ended by a
      // newline.
      for (t <- rdd.collect) {
        writer.write(s"${t._1},${t._2.mkString(";")}\n")
      }
    } finally {
      writer.close()
    }
  }

  /**
    * 获取满足指定天数的数据集
    */
  def buildMergedDataset(spark: SparkSession, path1: String = "/home/analyst/work/data/stock/data/SUB_REAL_KG_DATA.csv"): DataFrame = {

    import spark.implicits._
    // The input has no header, so the ten names are assigned by position.
    val data = spark.read.option("header", false)
      .csv(path1)
      .toDF("Mkt_type", "shr_acct", "area_code", "Sec_code", "seat_code", "Trad_date", "Trad_time", "Trad_dirc", "Trad_vol", "Trad_price")

    data.cache()

    // With days fixed at 1 the UDF returns ids unchanged; larger values build sliding windows.
    val days = 1
    val mergeDate = udf(
      (dates: Seq[String], ids: scala.collection.mutable.Seq[Seq[String]]) => {

        if (days <= 1 || days > dates.length)
          ids
        else {
          val buffer1 = Seq.newBuilder[Seq[String]]

          // Windows cover days consecutive dates: days = 2 with ids [[a],[b,c],[d]] gives
          // [[a,b,c],[b,c,d]]. When days exceeds the number of dates, ids is returned as is.
          for (i <- Range(0, dates.length - days + 1)) {
            var buffer2 = Seq.newBuilder[String]
            for (j <- Range(0, days)) {
              buffer2 ++= ids(i + j)
            }

            buffer1 += buffer2.result
          }

          buffer1.result
        }

      })

    // Accounts are first collected per security, date and direction. Dates and those lists are
    // then collected per security and direction in one aggregation, which keeps them aligned index
    // by index. The renames rely on Spark's default names for collect_list outputs. explode emits
    // one transaction row per window and drops the direction column.
    val df = data.groupBy(col("Sec_code"), col("Trad_date"), col("Trad_dirc"))
      .agg(collect_list("Shr_acct"))
      .sort(col("Trad_date"))
      .groupBy($"Sec_code", $"Trad_dirc")
      .agg(collect_list("Trad_date"), collect_list("collect_list(Shr_acct)"))
      .withColumnRenamed("collect_list(Trad_date)", "dates")
      .withColumnRenamed("collect_list(collect_list(Shr_acct))", "ids")
      .select("Sec_code", "Trad_dirc", "dates", "ids")
      .withColumn("merge", mergeDate(col("dates"), col("ids")))
      .withColumn("result", explode(col("merge")))
      .sort("Sec_code")
      .select("Sec_code", "result")

    data.unpersist()

    df
  }

  /**
    * Arguments, each optional: the input CSV, the file system URI and the output path.
    */
  def main(args: Array[String]): Unit = {

    val spark = SparkSession.builder()
      .appName("analyst")
      .master("local")
      .getOrCreate()

    val df = if (args.length > 0) buildMergedDataset(spark, args(0)) else buildMergedDataset(spark)

    val groupCol = "Sec_code"
    val targetCol = "result"
    // An account set must appear in at least 30% of a security's daily transactions.
    val minSupport = 0.3
    val numPartitions = 4
    val minFreq = 0

    //Step 2
    val rdd = mineFrequentItemsets(df, groupCol, targetCol, minSupport, numPartitions, minFreq)

    // Drops single-account itemsets and merges sets that share at least half of the incoming set's
    // accounts.
    val t = mergeRelated(rdd, 0.5, 2)

    val uri = if (args.length > 1) args(1) else "hdfs://namenode.example:8020"
    val path = if (args.length > 2) args(2) else "/data/stock/group/test1.csv"

    //Step 3
    exportFreqCsv(t, uri, path)

    spark.close()
  }
}
