/*
 * Contract returning a normalization report string for a named table.
 */
package com.datastax.data.exploration.service.report;

/**
 * description: 标准化数据报告
 */
public interface NormalizationService {

    String analysisResult(String tableName);

}
