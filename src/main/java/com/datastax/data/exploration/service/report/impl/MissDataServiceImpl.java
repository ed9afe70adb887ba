/*
 * Spring service that reads a table's saved report lines and returns the value stored under the
 * miss.data key, or null when no such line survives parsing.
 */
package com.datastax.data.exploration.service.report.impl;

import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.service.report.MissDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * description: 缺失数据服务实现类
 */
@Service
public class MissDataServiceImpl implements MissDataService {

    @Override
    public String analysisResult(String tableName) {
        List<String> reports = DataOperator.readReport(tableName);
        Map<String, String> resultMap = new HashMap<>();
        for (String line : reports) {
            // Lines that don't split into exactly two parts are skipped. An empty value such as
            // "miss.data = " splits into one part and is dropped. When keys repeat, the later line
            // overwrites the earlier one.
            String[] split = line.split(" = ");
            if (split.length == 2) {
                resultMap.put(split[0].trim(), split[1].trim());
            }
        }
        return resultMap.get("miss.data");
    }
}
