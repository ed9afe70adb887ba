package com.datastax.insight.ml.spark.data.rdd;

import java.io.Serializable;

/**
 * Converts a string to an object.
 */
public interface RDDConverter extends Serializable {
    <T> T convert(String string);
}
