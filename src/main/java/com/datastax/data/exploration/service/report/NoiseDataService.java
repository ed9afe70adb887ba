/*
 * Contract returning a noise-data report string for a named table.
 */
package com.datastax.data.exploration.service.report;

/**
 * description: 噪声数据探测
 */
public interface NoiseDataService {

    String analysisResult(String tableName);

}
