/*
 * Contract returning a redundant-data report string for a named table.
 */
package com.datastax.data.exploration.service.report;

/**
 * description: 冗余数据报告
 */
public interface RedundantDataService {

    String analysisResult(String tableName);

}
