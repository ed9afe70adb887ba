/*
 * Spring service bean for the duplicate-data report; analysisResult returns null for every table
 * name.
 */
package com.datastax.data.exploration.service.report.impl;

import com.datastax.data.exploration.service.report.DuplicateDataService;

import org.springframework.stereotype.Service;

/**
 * description: 重复值服务实现类
 */
@Service
public class DuplicateDataServiceImpl implements DuplicateDataService {

    @Override
    public String analysisResult(String tableName) {
        return null;
    }

}
