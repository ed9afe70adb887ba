/*
 * Spring service bean for the noise-data report; analysisResult returns null for every table name.
 */
package com.datastax.data.exploration.service.report.impl;

import com.datastax.data.exploration.service.report.NoiseDataService;

import org.springframework.stereotype.Service;

/**
 * description: 噪声数据服务实现类
 */
@Service
public class NoiseDataServiceImpl implements NoiseDataService {

    @Override
    public String analysisResult(String tableName) {
        return null;
    }

}
