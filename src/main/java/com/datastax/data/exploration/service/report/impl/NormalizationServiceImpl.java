/*
 * Spring service bean for the normalization report; analysisResult returns null for every table
 * name.
 */
package com.datastax.data.exploration.service.report.impl;

import com.datastax.data.exploration.service.report.NormalizationService;

import org.springframework.stereotype.Service;

/**
 * description: 标准化数据服务实现类
 */
@Service
public class NormalizationServiceImpl implements NormalizationService {

    @Override
    public String analysisResult(String tableName) {
        return null;
    }

}
