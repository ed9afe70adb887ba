/*
 * Contract returning an error-data report string for a named table.
 */
package com.datastax.data.exploration.service.report;

/**
 * description: 错误数据报告
 */
public interface ErrorDataService {

    String analysisResult(String tableName);

}
