/*
 * Saves a Row dataset to an HBase table by handing it to HBaseBulkLoader.
 */
package com.datastax.data.prepare.spark.dataset.database

import org.apache.spark.sql.{Dataset, Row}

object DatabaseWriter {
  /**
   * Returns whatever loadToHBase returns, typed as Any.
   */
  def saveDataset(tableName: String, zookeepers: String, confParams: String, rowkey: String, family: String, columnNames: String, dataset: Dataset[Row], stagingFolder: String): Any = {
    // In the loader's argument order, the dataset comes after stagingFolder.
    HBaseBulkLoader.loadToHBase(tableName, zookeepers, confParams, rowkey, family, columnNames, stagingFolder, dataset)
  }
}
