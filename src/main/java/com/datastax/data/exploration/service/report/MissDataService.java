/*
 * Contract returning a missing-data report string for a named table.
 */
package com.datastax.data.exploration.service.report;

/**
 * description: 缺失数据的探测
 */
public interface MissDataService {

    String analysisResult(String tableName);

}
