/*
 * Declares an operator type that has no members of its own.
 */
package com.datastax.insight.ml.spark.ml.statistics;

import com.datastax.insight.spec.DataSetOperator;

public class MLStatistics implements DataSetOperator {
}
