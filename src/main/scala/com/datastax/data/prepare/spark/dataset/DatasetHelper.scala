package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.util.Consts.SamplingMethod
import org.apache.spark.sql.DataFrame

/**
 * Forwarders to DatasetOps with no logic of their own. Arguments pass through unchanged
 * and in order.
 */
object DatasetHelper {

   def createDataset(values: scala.collection.mutable.Buffer[String], columnName: String): DataFrame = {
      DatasetOps.toDataFrame(values, columnName)
   }

   def applyFilter(dataset: DataFrame, columnName: String, samplingMethod: SamplingMethod, proportion: Double): DataFrame = {
      DatasetOps.filterByCondition(dataset, columnName, samplingMethod, proportion)
   }

   /**
    * Calls withArithmeticColumn, not a filter method. The four source columns and resultColumn are
    * passed in the order given.
    */
   def applyMultiColumnFilter(dataset: DataFrame, columnName1: String, columnName2: String, columnName3: String, columnName4: String, resultColumn: String): DataFrame = {
      DatasetOps.withArithmeticColumn(dataset, columnName1, columnName2, columnName3, columnName4, resultColumn)
   }
}
