/*
 * Empty DataSetOperator implementation that declares no fields or methods of its own.
 */
package com.datastax.insight.ml.spark.hbase;

import com.datastax.insight.spec.DataSetOperator;

public class HBaseDatasetHandler implements DataSetOperator {

}
