package com.datastax.data.prepare.spark.dataset

import java.util

import com.datastax.insight.core.driver.SparkContextBuilder
import org.apache.spark.sql.types.{DoubleType, StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Row, RowFactory}
import org.apache.spark.storage.StorageLevel

object ClusterSimilarity {

  def buildSchema(class_one: String, class_two: String, sim: String): StructType = {
    val headerColumns = Array(class_one, class_two, sim)
    val fields = headerColumns.map { fieldName => StructField(fieldName, StringType, true) }
    StructType(fields)
  }

  /**
    * 分裂聚类每次只处理intera指定的记录数
    * @param dataset
    * @param class_one 拆分后团伙属性1的列名
    * @param class_two 拆分后团伙属性2的列名
    * @param sim 团伙间属性相似度的列名
    * @param intera 每次处理的记录条数
    * @param threshold 聚类时阈值
    * @return 返回聚类的结果
    */
  def processInteractions(dataset: DataFrame, class_one: String, class_two: String, sim: String, intera: Int, threshold: Double): DataFrame = {
    import org.apache.spark.sql.functions._

    // 按sim列进行倒序排列
    val order_data = dataset.orderBy(col(sim).cast(DoubleType).desc)
    // order_data feeds two separate actions, the take below and the id-based filter, so it is
    // cached rather than sorted twice.
    order_data.persist(StorageLevel.MEMORY_AND_DISK_SER)
    // 取intera条记录组成一个新的团伙
    val new_class: Seq[Row] = order_data.take(intera).toSeq
    // 获取第intera条之后的记录组成新的dataFrame
    val except_intera_data = order_data.sparkSession.createDataFrame(
      order_data.rdd.zipWithIndex().filter(_._2 >= intera).map(_._1), order_data.schema)
      .select(col(class_one), col(class_two), col(sim))
    order_data.unpersist(true)
    // 收集new_class中class_one列和class_two列的值
    val new_class_dif = collectInteractionIds(new_class)
    var filter_data = except_intera_data
    // 去除class_one或class_two在new_class_dif中的记录
    new_class_dif.foreach(t => {
        // Each member adds two filters, so the plan grows with the size of the new cluster.
        filter_data = filter_data.filter(col(class_one).notEqual(t))
          .filter(col(class_two).notEqual(t))
    })
    // 获取包含new_class_dif的数据集
    val class_data = except_intera_data.except(filter_data)
    // 收集filter_data中的成员id
    val props_dif = collectClusterMembers(filter_data, class_one, class_two, sim)
    // 处理包含有new_class_dif的数据,用新的团伙替换源数据
    val new_data = buildClusterData(class_data, class_one, class_two, sim, props_dif, new_class_dif)

    // union matches columns by position; both sides are class_one, class_two, sim in that order.
    filter_data.union(new_data)
  }

  /**
    * 用新的团伙替换掉老的团伙ID
    * @param dataset
    * @param class_one
    * @param class_two
    * @param sim
    * @param props_dif
    * @param new_class_dif
    * @return
    */
  def buildClusterData(dataset: DataFrame, class_one: String, class_two: String, sim: String,
                       props_dif: Seq[String], new_class_dif: Seq[String]): DataFrame = {
    import org.apache.spark.sql.functions._
    // Pairs are joined with "_", so member ids must not contain "_" or the split in
    // computeClusterSimilarity misreads them.
    val new_col = "new_col"
    // 对class_one和class_two列进行拼接为new_col,其目的是有利于下一步计算一个团伙中所有成员与外一个团伙除new_class_dif以外的成员之间的相似度平均值
    val data = dataset.withColumn(new_col, concat_ws("_",col(class_one), col(class_two)))
        .select(new_col, sim)
    // Cached because computeClusterSimilarity runs one collect job per entry of props_dif.
    data.persist(StorageLevel.MEMORY_AND_DISK)
    val rows = new util.ArrayList[Row]()
    // 计算new_class_dif与团伙间个体(props_dif)的累计相似度平均值
    var i = 0;
    println(s"prop start!!")
    props_dif.foreach(t => {
      // The new cluster id is every member joined with ";", in the set's iteration order.
      val new_clu_one = new_class_dif.mkString(";")// 新的团伙id
      val new_clu_two = t.toString()
      val new_sim = computeClusterSimilarity(data, class_one, class_two, sim, new_class_dif, t)// 计算相似度
      rows.add(RowFactory.create(new_clu_one, new_clu_two, new_sim))
      // Progress is logged for every 100th member only.
      if(i % 100 ==0){
        println(s"prop ${i} is: ${t}")
      }
      i = i+1;
    })
    data.unpersist(true)
    println(s"prop end!!")
    // All result rows are built on the driver before the DataFrame is created.
    SparkContextBuilder.getSession().createDataFrame(rows, buildSchema(class_one, class_two, sim))
  }

  /**
    * 计算两个团伙之间的属性相似度
    * @param dataset
    * @param class_one 列名
    * @param class_two 列名
    * @param sim 列名
    * @param new_class_dif 团伙成员id
    * @param u_id id
    * @return 返回两个团伙之间的属性相似度
    */
  def computeClusterSimilarity(dataset: DataFrame, class_one: String, class_two: String, sim: String, new_class_dif: Seq[String], u_id: String): String = {
    import org.apache.spark.sql.functions._

    // 筛选new_col列中包含u_id和new_class_dif中的成员的数据ds
    val ds: DataFrame = dataset.filter(row => {
      // Index 0 is new_col, because buildClusterData selects (new_col, sim).
      val one_two: String = row.getString(0);
      // Keeps a pair when u_id is one side and the other side is a member. Example: "a_b" with
      // u_id "b" leaves "a", which must be in new_class_dif.
      one_two.split("_").contains(u_id) && new_class_dif.contains(one_two.split("_").diff(Seq(u_id)).mkString("_"))
    })

    var sim_sum: Double = 0
    // 取出ds中sim列的数据加入sim_sum中,实现累加
    for (row: Row <- ds.select(col(sim)).collect()) {
      sim_sum += row.getString(0).toDouble
    }

    // 属性相似度的累计和除new_class_dif的长度,用来计算new_class_dif内成员与prop的平均累加相似度
    (sim_sum / new_class_dif.size).formatted("%.4f")
  }

  /**
    * 计算聚类后的团伙成员
    * @param dataset
    * @param class_one
    * @param class_two
    * @param sim
    * @return
    */
  def collectClusterMembers(dataset: DataFrame, class_one: String, class_two: String, sim: String): Seq[String] = {
    // 收集class_one列和class_two列中的成员
    val clu_one: Array[Row] = dataset.select(class_one).distinct().collect()
    val clu_two: Array[Row] = dataset.select(class_two).distinct().collect()
    val set = scala.collection.mutable.HashSet[String]()
    clu_one.foreach(t => set += t.getString(0))
    clu_two.foreach(t => set += t.getString(0))
    // Ids present in both columns appear once; order is unspecified.
    return set.toSeq
  }

  /**
    * 返回interaData中前两列的值(去重)
    *
    * @param interaData
    * @return
    */
  def collectInteractionIds(interaData: Seq[Row]): Seq[String] = {
    val set = scala.collection.mutable.HashSet[String]()
    interaData.foreach(t => {
      set += t.getString(0)
      set += t.getString(1)
    })
    return set.toSeq
  }

  /**
    * 实现聚类的自动迭代,找出最合适的聚类结果
 *
    * @param dataset
    * @param x 第一个交易主体
    * @param y 第二个交易主体
    * @param sim x,y之间的相关属性属性相似度
    * @param intera  每次处理的记录条数
    * @param threshold 划分类的属性阈值
    * @param min_sim 最小的团伙属性相似度
    * @return 一个DataFrame,包含sim列和cluster列
    */
  def clusterUntilThreshold(dataset: DataFrame, x: String, y: String, sim: String, intera: Int, threshold: Double, min_sim: Double): DataFrame = {
    import org.apache.spark.sql.functions._
    // Stops when the highest similarity drops below threshold or no rows remain.
    var data_new = dataset
    var flag = true
    // intera表示一次处理多少个属性,threshold表示属性阈值,最大相似度小于属性阈值后,不再迭代
    while (flag) {
      /**
        * 每一次分裂团伙都是 data_new 结果数据集,每一次新团伙分裂受data_new影响
        */
      data_new = processInteractions(data_new, x, y, sim, intera, threshold)
      if (data_new.count() > 0) {
        // 获取聚类后的最大相似度
        val cluster_sim = data_new.orderBy(col(sim).cast(DoubleType).desc).take(1)(0).getString(2).toDouble
        if (cluster_sim < threshold) {
          flag = false
        }
      } else {
        // 数据集为空时无需继续迭代
        flag = false
      }
    }
    val cluster_result = "cluster";
    var data_tmp = data_new.withColumn(cluster_result, concat_ws(";", col(x), col(y))).select(col(sim), col(cluster_result))
    // Strictly greater, so rows equal to min_sim are dropped.
    return data_tmp.filter(col(sim) > min_sim)
  }


}
