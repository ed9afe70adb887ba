/*
 * Contract returning a duplicate-data report string for a named table.
 */
package com.datastax.data.exploration.service.report;

/**
 * description: 重复数据报告
 */
public interface DuplicateDataService {

    String analysisResult(String tableName);

}
