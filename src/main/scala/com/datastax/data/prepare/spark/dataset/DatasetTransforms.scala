package com.datastax.data.prepare.spark.dataset

import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions._
import org.apache.spark.sql.{DataFrame, Dataset, Row, functions}

import scala.collection.mutable

object DatasetTransforms {

  /**
    * merges the id lists of each run of `days` consecutive rows; it doesn't distinguish ids between different dates
    */
  @Deprecated
  def mergeDateAndId[T](data: Dataset[T], dateCol: String, idCol: String, resultCol: String, days: Int): DataFrame = {
    require(days >= 0)
    require(dateCol != null && dateCol.trim.length != 0)
    require(idCol != null && idCol.trim.length != 0)
    require(resultCol != null && resultCol.trim.length != 0)

    val slidingWindows = (dates: Seq[String], ids: mutable.Seq[Seq[String]]) => {
      // With days of 0 or 1, or more days than rows, ids comes back unchanged. Otherwise there are
      // dates.length - days + 1 lists; for example, 5 dates and days = 3 give 3 lists, the first
      // joining ids(0), ids(1) and ids(2).
      if (days > 1 && days <= dates.length) {
        val buffer = Seq.newBuilder[Seq[String]]
        for (i <- Range(0, dates.length - days + 1)) {
          val innerBuffer = Seq.newBuilder[String]
          for (j <- Range(0, days)) {
            // ids must hold at least dates.length entries, or this index goes out of range.
            innerBuffer ++= ids(i+j)
          }
          buffer += innerBuffer.result()
          innerBuffer.clear()
        }
        val result = buffer.result()
        buffer.clear()
        result
      } else {
        ids
      }
    }

    val mergeDate = udf(slidingWindows)
    data.withColumn(resultCol, mergeDate(col(dateCol), col(idCol)))
  }

  /**
    * construct single history id list grouped by code, date, type, and id would order by by date
    * */
  def buildIdHistory(data: DataFrame, threshold: Double, codeCol: String, idCol: String, dateCol: String, typeCol: String, tradeCol: String): DataFrame = {

    val filterData: DataFrame = filterByValue(data, tradeCol, threshold)

    /** collect idCol into a list grouped by codeCol, dateCol and typeCol **/
    val collectListData: DataFrame = groupCollectList(filterData, Array(codeCol, dateCol, typeCol), Array(idCol))

    /** cause of groupCollectList rule, rename it(collect_list(idCol) -> idCol)**/
    val reNameData1: DataFrame = rename(collectListData, "collect_list(" + idCol + ")", idCol)

    /** roll and merge idCol over rows partitioned by codeCol and typeCol, ordered by dateCol**/
    val windowData: DataFrame = rollingCollectList(reNameData1, codeCol, typeCol, typeCol, dateCol, idCol, 2)

    /** same as above**/
    val reNameData2: DataFrame = rename(windowData, "collect_list(" + idCol + ")", idCol)

    /** concat multi array into single array**/
    val multiArrayToArrayData: DataFrame = concatArrays(reNameData2, idCol)

    multiArrayToArrayData
  }

  def getSecCode: String = {
    "Sec_code"
  }

  def getShareholderAcct: String = {
    "shr_acct"
  }

  def getTradeDate: String ={
    "Trad_date"
  }

  def getTradeDirection: String ={
    "Trad_dirc"
  }

  def getTradeVolume: String ={
    "Trad_vol"
  }

  /**
    * Mining value >= threshold record
    */
  def filterByValue(data: DataFrame, filterCol: String, value: Double): DataFrame = {

    // The column must be a string column holding a number; a null or non-numeric value makes the
    // filter throw.
    data.filter(row => row.getAs[String](filterCol).toDouble >= value)
  }

  /**
    * group elements into list
    */
  def groupCollectList(data: DataFrame, groupCols: Array[String], aggCols: Array[String]): DataFrame = {

    val groups = groupCols.filter(x => x != null && !x.trim.isEmpty).map(colName => col(colName))
    // toMap keeps one entry per column name, and blank names are dropped before the emptiness
    // checks.
    val aggs: Map[String, String] = aggCols.filter(x => x != null && !x.trim.isEmpty).map(x => x -> "collect_list").toMap

    require(groups.length != 0, "collect_list的groups为空")
    require(aggs.nonEmpty, "collect_list的aggs为空")

    // agg with a Map names each result column "collect_list(<col>)", which the renames in
    // buildIdHistory depend on.
    data.groupBy(groups: _*).agg(aggs)
  }

  def sortBy(data: DataFrame, col: String): DataFrame ={

    require(col != null && !col.trim.isEmpty, "sort的col为空")

    data.sort(col)
  }

  /**
    * one row to multi row by explode list column
    */
  def explodeColumn(data: DataFrame, col: String): DataFrame ={
    require(col != null && !col.trim.isEmpty, "sort的col为空")

    // explode drops rows whose list is null or empty.
    data.withColumn(col, explode(functions.col(col)))
  }

  /**
    * roll and merge data
    * eg:
    *
    * partitionCol1  partitionCol2  partitionCol3  orderCol1  windowCol
    *     e            1              2                 2        [1]
    *     e            1              2                 3        [2]
    *     e            1              2                 4        [3]
    *     e            1              2                 5        [4]
    *     f            1              2                 2        [2]
    *     f            1              2                 3        [3]
    *     f            1              2                 4        [4]
    *
    * =>
    * rolling 1 row
    * partitionCol1  partitionCol2  partitionCol3  orderCol1  windowCol
    *     e            1              2                 2        [1, 2]
    *     e            1              2                 3        [2, 3]
    *     e            1              2                 4        [3, 4]
    *     e            1              2                 5        [4]
    *     f            1              2                 2        [2, 3]
    *     f            1              2                 3        [3, 4]
    *     f            1              2                 4        [4]
    *  ...
    */
  def rollingCollectList(data: DataFrame, partitionCol1: String, partitionCol2: String, partitionCol3: String, orderCol1: String, windowCol: String, row: Int): DataFrame = {

    // The frame spans the current row and the next row - 1 rows in orderCol1 order, so row = 2
    // merges each row with its successor, and the last row of a partition keeps only its own list.
    val window = Window.partitionBy(partitionCol1, partitionCol2, partitionCol3).orderBy(orderCol1).rowsBetween(Window.currentRow, row - 1)

    data.withColumn(windowCol, collect_list(col(windowCol)).over(window))
  }

  /**
    * concat multi array into single array of distinct elements
    * eg:
    * [1, 2] [2, 1] => [1, 2]
    */
  def concatArrays(data: DataFrame, arrayCol: String): DataFrame ={
    val arrayConcat = udf((value: Seq[Seq[String]]) =>{
      val set = mutable.HashSet[String]()

      value.foreach(t1 => {
        t1.foreach(x => set += x)
      })

      // The set removes duplicates, and the result does not follow the input order.
      set.toSeq
    })

    data.withColumn(arrayCol, arrayConcat(col(arrayCol)))
  }

  /**
    * rename data column
    */
  def rename(data: DataFrame, oldCol: String, newCol: String): DataFrame ={

    data.withColumnRenamed(oldCol, newCol)
  }
}
