package com.datastax.insight.spec;

/**
 * Marks a class whose public methods a flow can call as components.
 */
public interface Operator {
}
