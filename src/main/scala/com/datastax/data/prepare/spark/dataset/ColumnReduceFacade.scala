/*
 * Forwards a row dataset and its column-reduce parameters to DatasetColumnReducer, returning that
 * result unchanged.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.params.ColumnReduceParam
import org.apache.spark.sql.{Dataset, Row}

object ColumnReduceFacade {

  /**
   * Passes straight through, since Dataset[Row] is DataFrame.
   */
  def reduceColumns(dataset: Dataset[Row], cs: Array[ColumnReduceParam]): Dataset[Row] = {

    // No checks happen here, so the parameter array reaches DatasetColumnReducer exactly as given.
    DatasetColumnReducer.reduceColumns(dataset, cs)

  }

}
