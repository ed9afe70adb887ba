/*
 * Holds the base path that FileUrl puts in front of every data file name.
 */
package com.datastax.data.exploration.config;

/**
 * Store global constant;
 */
public interface ConstantConfig {
    String LOCAL_DATA_URL = "/tmp/exploration/data";
}
