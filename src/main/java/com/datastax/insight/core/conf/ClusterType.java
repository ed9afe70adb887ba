/*
 * Holds string constants naming cluster types, compared as plain case-sensitive strings.
 */
package com.datastax.insight.core.conf;

public interface ClusterType {
    String HADOOP = "hadoop";
    String LOCAL = "local";
    String CDH = "CDH";
    String MESOS = "MESOS";
    String GPU="GPU";
}
