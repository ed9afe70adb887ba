package com.datastax.insight.spec;

/**
 * Marks an operator that works on Spark RDDs.
 */
public interface RDDOperator extends Operator {
}
