package com.datastax.insight.spec;

/**
 * Marks an operator that works on Spark Datasets.
 */
public interface DataSetOperator extends Operator {
}
