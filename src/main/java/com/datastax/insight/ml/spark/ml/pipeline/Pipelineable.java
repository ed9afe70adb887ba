/*
 * Marker annotation for methods only; it is kept at run time so callers can find it through
 * reflection.
 */
package com.datastax.insight.ml.spark.ml.pipeline;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Pipelineable {
}
