package com.datastax.data.prepare.spark.dataset

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.{ArrayType, StringType}
import org.apache.spark.sql.{DataFrame, SaveMode, SparkSession}

import java.net.URI
import java.text.SimpleDateFormat
import scala.collection.mutable
import scala.collection.mutable.ListBuffer

object TradeSimilarity extends Serializable {

  /**
   * 计算证券账户交易之间的相似度，再根据传入的最小相似度参数[[minSimFlt]]记录
   *
   * 交易相似度算法如下: <br/>
   * 假设账户A的交易日为 [a1, a2, a3, a4, a5, a6 ...] <br/>
   * a1,a2,a3 ... 等是交易日,表示账户的第n笔交易. <br/>
   * 账户B的交易日为 [b1, b2, b3, b4, b5, b6 ...] <br/>
   * 那么我们为A构建一个行向量,B构建一个列向量,如下所示: <br/>
   * A: [a1, a2, a3, a4, a5, a6]  <br/>
   * B: [b1,  <br/>
   * b2,  <br/>
   * b3,  <br/>
   * b4,  <br/>
   * b5,  <br/>
   * b6, <br/>
   * .. <br/>
   * ] <br/>
   * 接着求向量A与向量B中每个元素之间的余项差的绝对值,并将结果放置到新的矩阵中,如下所示:  <br/>
   * [abs(a1-b1), abs(a1-b2), ... , abs(a2-b1), abs(a2,b2), ...] <br/>
   * 接着把矩阵中的每一个元素$x_{i,j}$,替换为$\frac{100}{e^{x_{i,j}}}$ ,并取其整数值. <br/>
   * 得到的结果矩阵,即为相似度矩阵:<br/>
   * [ 100, 37, 14, 5, 2, 1,<br/>
   * 37, 100, ... , 14, 5, 2, 1 <br/>
   * 5, 14, ... . <br/>
   * . <br/>
   * . <br/>
   * .<br/>
   * ] <br/>
   * 获取矩阵里的每一行的最大值,即为A账户第n笔交易,与B账号的交易序列相比较的相似度. 如下所示: <br/>
   * A: [a1, a2, a3, a4, a5, a6]  <br/>
   * \/  100,  37,  14,  5,  2,  1, .. <br/>
   * 37,  100,  37,  14,  5,  2,  1, .. <br/>
   * 14,  37,  100,  37,  14,  5,  2, .. <br/>
   * 5,   14,  37,  100,  37,  14,  5, .. <br/>
   * 2,   5,   14,  37,  100,  37, 14, .. <br/>
   * 1,   2,   5,   14,  37,  100, 37  .. <br/>
   * ..  <br/>
   * /\ <br/>
   * A -> B相似度: 100 + 100 + 100 + 100 + 100 + 100/ 6.5 (即序列长度+0.5)  <br/>
   *
   * @param spark               sparkSession
   * @param df                  含有账户+证券代码+日期的数据集
   * @param shrAcctColumn       股东账户列
   * @param secCodeColumn       证券代码列
   * @param tradDateColumn      交易日期列
   * @param tradDircColumn      交易方向列
   * @param limitTradeDirection 是否在计算时考虑tradDircColumn的值,即只有同买同卖才算有相似度了
   * @param setSimMethod        set的数字相似度算法,只能取值为0或者1 <br/>
   *                            0: 取 max(a->b, b->a) <br/>
   *                            1: 取 a->b / 2 + b->a / 2 <br/>
   * @param minSimFlt           保存多小的浮点类型相似度参数值 <br/>
   * @return [[股东账户]] [[股东账户_人]] [[股东账户相似度]] , 表头已设置好 <br/><br/>
   */
  def computeTradeSimilarity(spark: SparkSession, df: DataFrame, shrAcctColumn: String, secCodeColumn: String, tradDateColumn: String, tradDircColumn: String
                             , limitTradeDirection: Boolean, setSimMethod: Int, minSimFlt: Double, tradeDateThreshold: Int, mktTypeColumn: String, mktType: String): DataFrame = {

    require(secCodeColumn != null, "secColumn 为空")
    require(tradDateColumn != null, "tradDateColumn 为空")
    require(tradDircColumn != null, "tradDircColumn 为空")

    val a1 = "_1"
    val a2 = "_2"
    val tradeDay = "tradeDay"
    val collectTradeColumn = "collectTradeColumn"
    import spark.implicits._
    val tradeColDf = df.filter(col(mktTypeColumn).equalTo(mktType))
      .withColumn(tradeDay, datediff(col(tradDateColumn), lit("1999-12-31")))
    val df1 = tradeColDf
      .select(shrAcctColumn, secCodeColumn, tradeDay, tradDircColumn)
      .toDF(shrAcctColumn + a1, secCodeColumn + a1, tradeDay + a1, tradDircColumn + a1)

    // 一个账户的交易日集合
    val listTradeColDf = tradeColDf
      .groupBy(shrAcctColumn)
      .agg(collect_list(tradeDay))
      .select(shrAcctColumn, s"collect_list($tradeDay)")
      .toDF(shrAcctColumn, collectTradeColumn)

    val df2 = df1
      .toDF(shrAcctColumn + a2, secCodeColumn + a2, tradeDay + a2, tradDircColumn + a2)
    val nonZero = if (limitTradeDirection) {
      // 关联证券代码相同,且交易日相近,交易方向相同
      df1.join(df2, (df1(secCodeColumn + a1) === df2(secCodeColumn + a2))
        && df1(shrAcctColumn + a1) > df2(shrAcctColumn + a2)
        && abs(df1(tradeDay + a1) - df2(tradeDay + a2)) < tradeDateThreshold
        && df1(tradDircColumn + a1).equalTo(df2(tradDircColumn + a2)))
        .select(shrAcctColumn + a1, shrAcctColumn + a2)
        .distinct()
    } else {
      // 不考虑交易方向的相似度计算
      df1.join(df2, (df1(secCodeColumn + a1) === df2(secCodeColumn + a2))
        && df1(shrAcctColumn + a1) > df2(shrAcctColumn + a2)
        && abs(df1(tradeDay + a1) - df2(tradeDay + a2)) < tradeDateThreshold)
        .select(shrAcctColumn + a1, shrAcctColumn + a2)
        .distinct()
    }

    // The day lists attached here cover all of an account's trades in the market, not only the
    // matching codes.
    val df3 = nonZero.join(listTradeColDf, nonZero(shrAcctColumn + a1) === listTradeColDf(shrAcctColumn))
      .withColumnRenamed(collectTradeColumn, collectTradeColumn + a1)
      .select(shrAcctColumn + a1, shrAcctColumn + a2, collectTradeColumn + a1)
      .join(listTradeColDf, nonZero(shrAcctColumn + a2) === listTradeColDf(shrAcctColumn))
      .withColumnRenamed(collectTradeColumn, collectTradeColumn + a2)
      .select(shrAcctColumn + a1, collectTradeColumn + a1, shrAcctColumn + a2, collectTradeColumn + a2)

    // callUDF looks up dynamicSimUDF in the session's function registry. The arrays are cast to
    // strings to match computeTradeDaySimilarity.
    spark.udf.register("dynamicSimUDF", computeTradeDaySimilarity _)
    val udfDf = df3.withColumn("similarity", callUDF("dynamicSimUDF"
      , col(collectTradeColumn + a1).cast(ArrayType.apply(StringType, containsNull = true)), col(collectTradeColumn + a2).cast(ArrayType.apply(StringType, containsNull = true)), lit(setSimMethod)))

    // Rows whose similarity is null fail this comparison and are dropped.
    val filterMinSimFltDf = udfDf.filter(col("similarity") >= minSimFlt)

    filterMinSimFltDf.select(shrAcctColumn + a1, shrAcctColumn + a2, "similarity")
  }

  /**
   * 静态相似度计算的思想: <br/>
   * 需要sec_acct_code,mob_nbr,fix_or_memo_cntct_tel,cntct_addr,email_box,identifi_file_nbr,open_agt_code,open_agt_net_code,open_date这9个字段 <br/>
   * 抽取sec_acct_code作为实体ID列,另外8个字段是实体的8个属性 <br/>
   * 下文中的其他地方用"人"来称呼实体是为了更好的解释业务涵义,请在心中自动转化. <br/>
   * 手机、电话、地址、电邮任一相同有30分,都不相同不得分. <br/>
   * 证件号前6位相同得20分,前4位相同得18分,前2位相同得12分,不相同的不得分这样子 <br/>
   *
   * @param spark             spark
   * @param data              输入数据集
   * @param sec_acct_code     股东账户列名称
   * @param mob_nbr           手机列名称
   * @param fix_or_memo_cntct_tel 电话列名称
   * @param cntct_addr        地址列名称
   * @param email_box         电邮列名称
   * @param identifi_file_nbr 证件号
   * @param open_agt_code     开户代理号
   * @param open_agt_net_code 开户代理网点号
   * @param open_date         开户日期
   * @param minSim            静态相似度最低值的参数
   */
  def computeAccountSimilarity(spark: SparkSession, data: DataFrame, sec_acct_code: String, mob_nbr: String, fix_or_memo_cntct_tel: String
                               , cntct_addr: String, email_box: String, identifi_file_nbr: String, open_agt_code: String
                               , open_agt_net_code: String, open_date: String, minSim: Double): DataFrame = {
    require(sec_acct_code != null && !sec_acct_code.isEmpty, "sec__acct_code为空")
    require(mob_nbr != null && !mob_nbr.isEmpty, "mob_nbr为空")
    require(fix_or_memo_cntct_tel != null && !fix_or_memo_cntct_tel.isEmpty, "fix_or_memo_cntct_tel为空")
    require(cntct_addr != null && !cntct_addr.isEmpty, "cntct_addr为空")
    require(email_box != null && !email_box.isEmpty, "email_box为空")
    require(identifi_file_nbr != null && !identifi_file_nbr.isEmpty, "identifi_file_nbr为空")
    require(open_agt_code != null && !open_agt_code.isEmpty, "open_agt_code为空")
    require(open_agt_net_code != null && !open_agt_net_code.isEmpty, "open_agt_net_code为空")
    require(open_date != null && !open_date.isEmpty, "open_date为空")

    // The highest score computeRecordSimilarity can give is 30 + 20 + 25 + 25 = 100.
    require(minSim >= 0 && minSim <= 100, "minSim应该在0到100之间")

    val a1 = "_1"
    val a2 = "_2"

    import spark.implicits._
    val selectDf = data.select(col(sec_acct_code), col(mob_nbr), col(fix_or_memo_cntct_tel), col(cntct_addr), col(email_box)
      , col(identifi_file_nbr), col(open_agt_code), col(open_agt_net_code), col(open_date))

    // staticArrayColumn 表示静态属性的数组列
    val staticArrayColumn = "staticArrayColumn"
    val arrayDf = selectDf.withColumn(staticArrayColumn, array(col(mob_nbr), col(fix_or_memo_cntct_tel), col(cntct_addr)
      , col(email_box), col(identifi_file_nbr), col(open_agt_code), col(open_agt_net_code), col(open_date)))
      .select(col(sec_acct_code), col(staticArrayColumn))

    // 生成自增id
    val autoGenrateId = "auto_genrate_id"
    val genrateIdDf = arrayDf.withColumn(autoGenrateId, monotonically_increasing_id())
      .select(sec_acct_code, staticArrayColumn, autoGenrateId)

    val copyDf = genrateIdDf.toDF(sec_acct_code + a2, staticArrayColumn + a2, autoGenrateId + a2)

    // Requiring id < id_2 yields each unordered pair once. na.drop removes left rows with no
    // partner, which are the largest id, as well as rows with a null account code.
    val exculdIdDf = genrateIdDf.join(copyDf, genrateIdDf(autoGenrateId) < copyDf(autoGenrateId + a2), "left")
      .na.drop()
      .select(sec_acct_code, staticArrayColumn, sec_acct_code + a2, staticArrayColumn + a2)
      .toDF(sec_acct_code + a1, staticArrayColumn + a1, sec_acct_code + a2, staticArrayColumn + a2)

    exculdIdDf.as[(String, Seq[String], String, Seq[String])]
      .map(r => (r._1, r._3, computeRecordSimilarity(r._2, r._4)))
      .filter(_._3 >= minSim)
      .toDF(sec_acct_code + a1, sec_acct_code + a2, "similarity")
  }

  /**
   * RecordSimilarity 实体属性相似度算法,含义如同 computeAccountSimilarity 方法里的描述. <br/>
   * seq1 和 seq2 应该具有相同的格式,即相同长度且相同的index位置表示一样的意思.
   */
  def computeRecordSimilarity(seq1: Seq[String], seq2: Seq[String]): Double = {
    // 若列无缺失值且相同,则该列相似度 += x
    var sim = 0.0

    // The layout is fixed: indices 0-3 are contacts, 4 the ID number, 5 the agent code, 6 the
    // branch code and 7 the open date.
    require(seq1.length == seq2.length, "seq1的长度不等于seq2的长度")

    var i = 0
    // A while loop is used because i is moved inside the body to skip indices.
    while (i < seq1.length) {
      // index < 4 是联系方式相关(手机、电话、地址、电邮),任一相同即得分并跳过其余联系方式
      if (i < 4 && !isMissingValue(seq1(i), seq2(i))) {
        if (seq1(i).trim == seq2(i).trim) {
          sim += 30
          // Together with the increment at the bottom, this jumps to index 4, so contacts add at
          // most 30 in total.
          i = 3
        }
      }
      // index == 4 是证件号,按前缀相同的长度计分
      if (i == 4 && !isMissingValue(seq1(i), seq2(i))) {
        val s1 = seq1(i).trim
        val s2 = seq2(i).trim
        // Both IDs must be longer than 6 characters, or this attribute scores 0. Matching prefixes
        // of 6, 4 and 2 characters give 20, 18 and 12.
        if (s1.length > 6 && s2.length > 6) {
          if (s1.substring(0, 6) == s2.substring(0, 6)) {
            sim += 20
          } else if (s1.substring(0, 4) == s2.substring(0, 4)) {
            sim += 20 * 90 * 0.01
          } else if (s1.substring(0, 2) == s2.substring(0, 2)) {
            sim += 20 * 60 * 0.01
          }
        }
      }
      // index == 5 是开户代理号
      if (i == 5) {
        if (!isMissingValue(seq1(i), seq2(i)) && seq1(i).trim == seq2(i).trim) {
          // 开户代理号完全匹配的前提下
          if (!isMissingValue(seq1(i + 1), seq2(i + 1)) && seq1(i + 1).trim == seq2(i + 1).trim) {
            // 如果网点号也完全相同,则加25分
            // 如果网点号不同,则只得75%
            sim += 25
          } else {
            // A matching agent with a different or missing branch code gives 18.75.
            sim += 25 * 0.75
          }
        }
        // index == 6 的网点号已在上面一起比较,跳过
        i += 1
      }
      // index == 7 是开户日期列
      if (i == 7 && !isMissingValue(seq1(i), seq2(i))) {
        val time1 = parseTradeDay(seq1(i).trim)
        val time2 = parseTradeDay(seq2(i).trim)
        // A date of an unknown format (-1) matches nothing.
        val gap = if (time1 == -1 || time2 == -1) -1 else math.abs(time2 - time1).toLong
        // Gaps of 0 to 5 days give 25, 21.75, 16, 13.75, 13 and 12.5. Larger gaps give 0.
        if (gap == 0) {
          sim += 25
        } else if (gap == 1) {
          sim += 25 * 87 * 0.01
        } else if (gap == 2) {
          sim += 16
        } else if (gap == 3) {
          sim += 25 * 55 * 0.01
        } else if (gap == 4) {
          sim += 13
        } else if (gap == 5) {
          sim += 12.5
        }
      }

      i += 1
    }

    sim.formatted("%.3f").toDouble
  }

  def isMissingValue(s1: String, s2: String): Boolean = {
    s1 == null || "null".equals(s1.trim.toLowerCase) || s1.trim.isEmpty || s2 == null || "null".equals(s2.trim.toLowerCase) || s2.trim.isEmpty
  }

  /**
   * 两个账户交易日序列的相似度,算法同 computeTradeSimilarity 里的描述. <br/>
   */
  def computeTradeDaySimilarity(tradeInfo1: Seq[String], tradeInfo2: Seq[String], setSimMethod: Int): Double = {
    // 分别表示第1,2个向量中,变量的最高值
    val maxColumns: Array[Double] = new Array[Double](tradeInfo1.length)
    val maxRows: Array[Double] = new Array[Double](tradeInfo2.length)

    for (i <- tradeInfo1.indices) {
      for (j <- tradeInfo2.indices) {
        // The term is 100/e^gap rounded to 3 decimals: 0 gives 100, 1 gives 36.788, 2 gives
        // 13.534.
        val termSim: Double = (100 / math.exp(math.abs(tradeInfo1(i).toInt - tradeInfo2(j).toInt))).formatted("%.3f").toDouble
        if (maxColumns(i) < termSim) {
          maxColumns(i) = termSim
        }
        if (maxRows(j) < termSim) {
          maxRows(j) = termSim
        }
      }
    }

    // With method 0, two identical six-day lists give 600/6.5 = 92.308, so the score never reaches
    // 100.
    setSimMethod match {
      // 取 max(a->b, b->a)
      case 0 => math.max(maxColumns.sum / (maxColumns.length + 0.5), maxRows.sum / (maxRows.length + 0.5)).formatted("%.3f").toDouble
      // 取 a->b / 2 + b->a / 2
      case 1 => ((maxColumns.sum / maxColumns.length + maxRows.sum / maxRows.length) / 2 + 0.5).formatted("%.3f").toDouble
      case _ => throw new IllegalArgumentException("set_similrity_method的值只能为0或者1")
    }
  }

  /**
   * Returns whole days since the epoch, parsed in the default time zone, from a value that starts
   * with yyyy-MM-dd (a loaded timestamp reads "2020-03-02 00:00:00"). Six digits are read as
   * yyMMdd in the 2000s, so "200303" becomes 2020-03-03. Any other format yields -1.
   */
  private def parseTradeDay(s: String): Long = if (s.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}.*")) {
    new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime / (60 * 60 * 24 * 1000)
  } else if (s.matches("[0-9]{6}")) {
    // 200303
    new SimpleDateFormat("yyyyMMdd").parse("20" + s).getTime / (60 * 60 * 24 * 1000)
  } else -1

  /**
   * checkpoint 版本,按批次计算账户相似度并把中间结果写入临时目录.
   * checkpoint目录不自动删除,请记得配置一段时间后自动清除.
   * 计算证券账户交易之间的相似度，再根据传入的最小相似度参数[[minSimFlt]]记录
   *
   * 交易相似度算法如下: <br/>
   * 假设账户A的交易日为 [a1, a2, a3, a4, a5, a6 ...] <br/>
   * a1,a2,a3 ... 等是交易日,表示账户的第n笔交易. <br/>
   * 账户B的交易日为 [b1, b2, b3, b4, b5, b6 ...] <br/>
   * 那么我们为A构建一个行向量,B构建一个列向量,如下所示: <br/>
   * A: [a1, a2, a3, a4, a5, a6]  <br/>
   * B: [b1,  <br/>
   * b2,  <br/>
   * b3,  <br/>
   * b4,  <br/>
   * b5,  <br/>
   * b6, <br/>
   * .. <br/>
   * ] <br/>
   * 接着求向量A与向量B中每个元素之间的余项差的绝对值,并将结果放置到新的矩阵中,如下所示:  <br/>
   * [abs(a1-b1), abs(a1-b2), ... , abs(a2-b1), abs(a2,b2), ...] <br/>
   * 接着把矩阵中的每一个元素$x_{i,j}$,替换为$\frac{100}{e^{x_{i,j}}}$ ,并取其整数值. <br/>
   * 得到的结果矩阵,即为相似度矩阵:<br/>
   * [ 100, 37, 14, 5, 2, 1,<br/>
   * 37, 100, ... , 14, 5, 2, 1 <br/>
   * 5, 14, ... . <br/>
   * . <br/>
   * . <br/>
   * .<br/>
   * ] <br/>
   * 获取矩阵里的每一行的最大值,即为A账户第n笔交易,与B账号的交易序列相比较的相似度. 如下所示: <br/>
   * A: [a1, a2, a3, a4, a5, a6]  <br/>
   * \/  100,  37,  14,  5,  2,  1, .. <br/>
   * 37,  100,  37,  14,  5,  2,  1, .. <br/>
   * 14,  37,  100,  37,  14,  5,  2, .. <br/>
   * 5,   14,  37,  100,  37,  14,  5, .. <br/>
   * 2,   5,   14,  37,  100,  37, 14, .. <br/>
   * 1,   2,   5,   14,  37,  100, 37  .. <br/>
   * ..  <br/>
   * /\ <br/>
   * A -> B相似度: 100 + 100 + 100 + 100 + 100 + 100/ 6.5 (即序列长度+0.5)  <br/>
   *
   * @param spark               sparkSession
   * @param df                  含有账户+证券代码+日期的数据集
   * @param shrAcctColumn       股东账户列
   * @param secCodeColumn       证券代码列
   * @param tradDateColumn      交易日期列
   * @param tradDircColumn      交易方向列
   * @param limitTradeDirection 是否在计算时考虑tradDircColumn的值,即只有同买同卖才算有相似度了
   * @param setSimMethod        set的数字相似度算法,只能取值为0或者1 <br/>
   *                            0: 取 max(a->b, b->a) <br/>
   *                            1: 取 a->b / 2 + b->a / 2 <br/>
   * @param minSimFlt           保存多小的浮点类型相似度参数值 <br/>
   * @param num                 每次计算的账户数量,选的越大,计算速度越快但是内存压力越大    <br/>
   * @param tempPath            checkpoint临时目录,中间结果全存在这里 <br/>
   * @return [[股东账户]] [[股东账户_人]] [[股东账户相似度]] , 表头已设置好 <br/><br/>
   */
  def computeTradeSimilarityCheckpointed(spark: SparkSession, df: DataFrame, shrAcctColumn: String
                                         , secCodeColumn: String, tradDateColumn: String, tradDircColumn: String
                                         , limitTradeDirection: Boolean, setSimMethod: Int, minSimFlt: Double
                                         , tradeDateThreshold: Int, mktTypeColumn: String, mktType: String, tempPath: String, num: Int): DataFrame = {
    require(secCodeColumn != null, "secColumn 为空")
    require(tradDateColumn != null, "tradDateColumn 为空")
    require(tradDircColumn != null, "tradDircColumn 为空")
    require(tempPath != null, "tempPath 为空")

    val a1 = "_1"
    val a2 = "_2"
    val tradeDay = "tradeDay"
    val fs: FileSystem = FileSystem.get(new URI(tempPath), new Configuration())
    val path: Path = new Path(tempPath + "/_sim_checkpoint")
    val path1: Path = new Path(tempPath + "/_dynamic_sim_temp")
    if (fs.exists(path)) {
      fs.delete(path, true)
    }
    if (fs.exists(path1)) {
      fs.delete(path1, true)
    }
    // The checkpoint directory is set on the SparkContext and applies to every later checkpoint in
    // this session.
    spark.sparkContext.setCheckpointDir(tempPath + "/_sim_checkpoint")
    import spark.implicits._
    val tradeColDf = df.filter(col(mktTypeColumn).equalTo(mktType))
      .withColumn(tradeDay, datediff(col(tradDateColumn), lit("1999-12-31")))
      .select(shrAcctColumn, secCodeColumn, tradeDay, tradDircColumn)
      .as[(String, String, Int, String)]
      .map(r => {
        // The code must be a decimal string that fits in an Int, otherwise toInt throws. Leading
        // zeros are lost.
        val code = java.lang.Integer.toHexString(r._2.toInt)
        // Any direction other than "B", including null, is encoded as 1.
        val dirc = if ("B".equals(r._4)) 0 else 1
        // The packed value is the security code shifted left by 20 bits, OR'd with (tradeDay << 1)
        // + direction bit. Zero-padding the day to 5 hex digits keeps it in exactly the low 20
        // bits. Code 600000 (0x927C0) on tradeDay 7301 with direction B packs to 0x927C00390A.
        var day = java.lang.Integer.toHexString((r._3 << 1) + dirc)
        if (day.length > 5) {
          // Five hex digits hold values below 2^20, so this fires once tradeDay reaches 524288.
          throw new IllegalStateException("到这步说明day过大，估计要到2100年才会报这个错，报错时只要修改下上面的2000")
        }
        for (_ <- day.length until 5) {
          day = "0" + day
        }
        (r._1, java.lang.Long.parseLong(code + day, 16))
      }).toDF(a1, a2)

    // df -> account , List[code + day + dirc]
    // _id_ 为单调递增的账户id
    val df1: DataFrame = tradeColDf.groupBy(a1)
      .agg(collect_list(a2).alias(a2))
      .withColumn("_id_", monotonically_increasing_id())
    // The checkpoint materializes the rows, so the _id_ values stay fixed across count, head,
    // filter and flatMap. Without it, each action could recompute the ids.
    val df2 = df1.as[(String, Seq[Long], Long)].checkpoint()
    val total = df2.count()
    println("账户数为： " + total)

    // Needs at least one account after the market filter and num > 0, otherwise list(list.length -
    // 1) throws. Within and across partitions, head returns ids in increasing order, so the last
    // element is the batch's largest id.
    var list = df2.head(num)
    var maxValue: Long = list(list.length - 1)._3
    var i = 0
    while (i * num < total) {
      println("第" + i + "次循环开始...")
      val start = System.currentTimeMillis()
      // Every account is compared only with batch accounts whose id is larger, so each unordered
      // pair is computed once. The batch list ships inside the closure, so memory grows with num.
      val df3 = df2.flatMap((row: (String, Seq[Long], Long)) => {
        // row -> (account, seq[code + day + dirc] , id))
        // 把row的第二项全取出来以HashMap[(Code + dirc), List[index]]的形式存储,index指的是第二项Seq[Long]的下标,后续要用
        val map = mutable.HashMap[Long, ListBuffer[Int]]()
        // Groups this account's trades by code, or by code plus direction. When direction is
        // limited, a buy and a sell of the same code fall under different keys.
        row._2.indices.foreach((idx) => {
          val v = row._2(idx)
          val t1 = if (limitTradeDirection) {
            ((v >> 20) << 1) + (v & 1)
          } else {
            v >> 20
          }
          if (map.contains(t1)) {
            map(t1).append(idx)
          } else {
            val buffer = new ListBuffer[Int]()
            buffer.append(idx)
            map.put(t1, buffer)
          }
        })

        // 所有id比自己大的与自己比
        list.filter(_._3 > row._3)
          .map((s2: (String, Seq[Long], Long)) => {
            // 记录自己每笔交易与对方交易的最大相似度
            val maxColumns: Array[Double] = new Array[Double](row._2.length)
            var sumRow = 0.0
            s2._2.foreach((l) => {
              val code = if (limitTradeDirection) {
                ((l >> 20) << 1) + (l & 1)
              } else {
                l >> 20
              }
              if (map.contains(code)) {
                var maxRow = 0.0
                map(code).foreach((idx) => {
                  // 1048575 masks the low 20 bits; shifting right by 1 drops the direction bit and
                  // leaves the tradeDay.
                  val gap = math.abs(((row._2(idx) & 1048575) >> 1) - ((l & 1048575) >> 1))
                  // Here the term is rounded to an integer and set to 0 at or beyond the
                  // threshold: gap 0 gives 100, 1 gives 37, 2 gives 14.
                  val termSim = if (gap < tradeDateThreshold) math.round(100 / math.exp(gap)).toDouble else 0.0
                  if (maxColumns(idx) < termSim) {
                    maxColumns(idx) = termSim
                  }
                  if (maxRow < termSim) {
                    maxRow = termSim
                  }
                }) // 遍历列
                // Trades of s2 with no matching key add nothing but still count in the
                // s2._2.length denominator.
                sumRow = sumRow + maxRow
              }
            })

            // 求相似度
            val sim = setSimMethod match {
              case 0 =>
                math.max(maxColumns.sum / (maxColumns.length + 0.5), sumRow / (s2._2.length + 0.5)).formatted("%.3f")
              case 1 =>
                ((maxColumns.sum / maxColumns.length + sumRow / s2._2.length) / 2 + 0.5).formatted("%.3f")
              case _ =>
                throw new IllegalArgumentException("set_similarity_method的值只能为0或者1")
            }
            (row._1, s2._1, sim)
          })
      }).filter(_._3.toDouble >= minSimFlt).coalesce(100)
      df3.write.mode(SaveMode.Overwrite).csv(tempPath + "/_dynamic_sim_temp/part-" + i)
      i += 1
      // The next batch is loaded only when rows remain, so list is never empty when indexed.
      if (i * num < total) {
        list = df2.filter(_._3 > maxValue).head(num)
        maxValue = list(list.length - 1)._3
      }
      val end = System.currentTimeMillis()
      println("第" + i + "次循环结束")
      println("第" + i + "次循环耗时：" + (end - start))
    }
    // The files are read without a schema, so all three columns, including similarity, come back
    // as strings.
    spark.read.csv(tempPath + "/_dynamic_sim_temp/*")
      .toDF(shrAcctColumn + a1, shrAcctColumn + a2, "similarity")
  }

}
