/*
 * Serializable contract turning one text line into a caller-chosen type.
 */
package com.datastax.data.prepare.spark.rdd;

import java.io.Serializable;

public interface RDDConverter extends Serializable {

    public <T> T convert(String line);

}
