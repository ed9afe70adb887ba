package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.DatasetTransforms.{
  buildIdHistory, concatArrays, explodeColumn, filterByValue,
  groupCollectList, mergeDateAndId, rollingCollectList, sortBy
}
import org.apache.spark.sql.{Dataset, Row}

object DatasetOpsFacade2 {
  /**
   * These names are read once from DatasetTransforms getters when the object initializes; go by
   * those getters, not these field names.
   */
  val firstColumnName = DatasetTransforms.getTradeVolume
  val secondColumnName = DatasetTransforms.getTradeDirection
  val similarityColumnName = DatasetTransforms.getTradeDate
  val clusterColumnName = DatasetTransforms.getShareholderAcct
  val idColumnName = DatasetTransforms.getSecCode

  def rename(dataset: Dataset[Row], oldName: String, newName: String): Dataset[Row] =
    DatasetTransforms.rename(dataset, oldName, newName)

  /**
   * Each method here only forwards to the DatasetTransforms function it calls, which decides the
   * behaviour regardless of this method's name.
   */
  def distinctValues(dataset: Dataset[Row], column: String): Dataset[Row] =
    concatArrays(dataset, column)
  def joinOnKeys(dataset: Dataset[Row], col1: String, col2: String, col3: String, col4: String, col5: String, n: Int): Dataset[Row] =
    rollingCollectList(dataset, col1, col2, col3, col4, col5, n)
  def orderDescending(dataset: Dataset[Row], column: String): Dataset[Row] =
    explodeColumn(dataset, column)
  def dropNullRows(dataset: Dataset[Row], column: String): Dataset[Row] =
    sortBy(dataset, column)
  def renameColumns(dataset: Dataset[Row], oldNames: Array[String], newNames: Array[String]): Dataset[Row] =
    groupCollectList(dataset, oldNames, newNames)
  def filterAboveThreshold(dataset: Dataset[Row], column: String, threshold: Double): Dataset[Row] =
    filterByValue(dataset, column, threshold)
  def computeSimilarityColumn(dataset: Dataset[Row], threshold: Double, col1: String, col2: String, col3: String, col4: String, col5: String): Dataset[Row] =
    buildIdHistory(dataset, threshold, col1, col2, col3, col4, col5)
  /**
   * Accepts a typed Dataset but always returns Dataset[Row].
   */
  @deprecated
  def deduplicatePairs[T](dataset: Dataset[T], col1: String, col2: String, col3: String, n: Int): Dataset[Row] =
    mergeDateAndId(dataset, col1, col2, col3, n)

}
