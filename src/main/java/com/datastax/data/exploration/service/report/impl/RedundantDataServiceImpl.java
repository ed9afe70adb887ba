/*
 * Spring service bean for the redundant-data report; analysisResult returns null for every table
 * name.
 */
package com.datastax.data.exploration.service.report.impl;

import com.datastax.data.exploration.service.report.RedundantDataService;

import org.springframework.stereotype.Service;

/**
 * description: 冗余数据服务实现类
 */
@Service
public class RedundantDataServiceImpl implements RedundantDataService {

    @Override
    public String analysisResult(String tableName) {
        return null;
    }

}
