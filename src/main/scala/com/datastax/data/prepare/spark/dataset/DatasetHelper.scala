/*
 * Gives callers three DatasetOps operations under other names: building a DataFrame from a string
 * buffer and a columns string, filtering one column by a sampling method and threshold, and adding
 * an arithmetic column.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.util.Consts.SamplingMethod
import org.apache.spark.sql.DataFrame

/**
 * Forwarders to DatasetOps with no logic of their own. Arguments pass through unchanged
 * and in order.
 */
object DatasetHelper {

   def createDataset(values: scala.collection.mutable.Buffer[String], columns: String): DataFrame = {
      DatasetOps.toDataFrame(values, columns)
   }

   def applyFilter(dataset: DataFrame, columnName: String, samplingMethod: SamplingMethod, threshold: Double): DataFrame = {
      DatasetOps.filterByCondition(dataset, columnName, samplingMethod, threshold)
   }

   /**
    * Four String arguments share one type, so a swapped pair from a caller still compiles.
    */
   def withArithmeticColumn(dataset: DataFrame, xColumn: String, method: String, yColumn: String, valueType: String, newColumnName: String): DataFrame = {
      DatasetOps.withArithmeticColumn(dataset, xColumn, method, yColumn, valueType, newColumnName)
   }
}
