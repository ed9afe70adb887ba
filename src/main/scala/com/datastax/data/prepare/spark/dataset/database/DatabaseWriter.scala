package com.datastax.data.prepare.spark.dataset.database

import org.apache.spark.sql.{Dataset, Row}

object DatabaseWriter {
  /**
   * Returns whatever loadToHBase returns, typed as Any.
   */
  def saveDataset(zkQuorum: String, zkPort: String, zkZnode: String, qualifier: String, cf: String, columns: String, saveDataset: Dataset[Row], outputLocation: String): Any = {
    HBaseBulkLoader.loadToHBase(zkQuorum, zkPort, zkZnode, qualifier, cf, columns, outputLocation, saveDataset)
  }
}
