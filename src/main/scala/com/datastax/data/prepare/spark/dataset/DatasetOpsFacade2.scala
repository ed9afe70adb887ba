/*
 * Brings a set of DatasetTransforms operations on Dataset[Row], plus five column-name values,
 * together under one object. The object holds no state beyond those five values and adds no logic
 * of its own. Behaviour, argument checks and failures therefore all come from DatasetTransforms,
 * and the methods can be called in any order.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.sql.{Dataset, Row}

object DatasetOpsFacade2 {
  /**
   * These names are read once from DatasetTransforms getters when the object initializes.
   */
  val tradeVolumeColumnName = DatasetTransforms.getTradeVolume
  /**
   * Any DatasetTransforms setting these getters read must be in place before DatasetOpsFacade2 is
   * first touched, because the five vals capture their values at that moment.
   */
  val tradeDirectionColumnName = DatasetTransforms.getTradeDirection
  val tradeDateColumnName = DatasetTransforms.getTradeDate
  val shareholderAcctColumnName = DatasetTransforms.getShareholderAcct
  val secCodeColumnName = DatasetTransforms.getSecCode

  def rename(dataset: Dataset[Row], oldName: String, newName: String): Dataset[Row] =
    DatasetTransforms.rename(dataset, oldName, newName)

  /**
   * Each method here only forwards to the DatasetTransforms function of the same name.
   */
  def concatArrays(dataset: Dataset[Row], column: String): Dataset[Row] =
    DatasetTransforms.concatArrays(dataset, column)
  /**
   * The arguments are passed by position: three partition columns, then the order column, the
   * window column and the row count, so their order here must match DatasetTransforms.
   */
  def rollingCollectList(dataset: Dataset[Row], partitionCol1: String, partitionCol2: String, partitionCol3: String, orderCol1: String, windowCol: String, row: Int): Dataset[Row] =
    DatasetTransforms.rollingCollectList(dataset, partitionCol1, partitionCol2, partitionCol3, orderCol1, windowCol, row)
  def explodeColumn(dataset: Dataset[Row], column: String): Dataset[Row] =
    DatasetTransforms.explodeColumn(dataset, column)
  def sortBy(dataset: Dataset[Row], column: String): Dataset[Row] =
    DatasetTransforms.sortBy(dataset, column)
  def groupCollectList(dataset: Dataset[Row], groupCols: Array[String], aggCols: Array[String]): Dataset[Row] =
    DatasetTransforms.groupCollectList(dataset, groupCols, aggCols)
  def filterByValue(dataset: Dataset[Row], column: String, threshold: Double): Dataset[Row] =
    DatasetTransforms.filterByValue(dataset, column, threshold)
  /**
   * Here threshold comes before the five column names, unlike filterByValue, where it comes last.
   */
  def buildIdHistory(dataset: Dataset[Row], threshold: Double, codeCol: String, idCol: String, dateCol: String, typeCol: String, tradeCol: String): Dataset[Row] =
    DatasetTransforms.buildIdHistory(dataset, threshold, codeCol, idCol, dateCol, typeCol, tradeCol)
  /**
   * Accepts a typed Dataset but always returns Dataset[Row].
   */
  @deprecated
  def mergeDateAndId[T](dataset: Dataset[T], dateCol: String, idCol: String, resultCol: String, days: Int): Dataset[Row] =
    DatasetTransforms.mergeDateAndId(dataset, dateCol, idCol, resultCol, days)

}
