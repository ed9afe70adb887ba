/*
 * Shared string constants: OUTPUT extends the ${output} token that OUTPUT_ATUO holds alone, and
 * the last two are dotted data keys.
 */
package com.datastax.insight.core.conf;

public interface Constants {
  String HADOOP_HOME = "";
  String SPARK_HOME = "";
  String HADOOP_CONF_DIR = "";
  String YARN_CONF_DIR = "";

  String OUTPUT = "${output}._";
  String OUTPUT_ATUO = "${output}";
  String PIPELINE_DATA = "pipeline.data";
  String TRANSFORMER_DATA = "transformer.data";
}
