/*
 * Computes per-column statistics for a dataset and stores or returns them as a JSON string. stat
 * builds one StatInfo per column that StatExecutorFactory supports. writeStat persists that
 * result, and readStat returns whatever was last stored.
 */
package com.datastax.data.exploration.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.stat.StatInfo;
import com.datastax.data.exploration.biz.stat.executor.StatExecutor;
import com.datastax.data.exploration.biz.stat.executor.StatExecutorFactory;
import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.StatisticsService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StatisticsServiceImpl implements StatisticsService {
    @Override
    public void writeStat(String id) {
        String content = stat(id);
        // The statistics are recomputed from the full table on every call before being written.
        DataOperator.writeStatistics(id, content);
    }

    @Override
    public String readStat(String id) {
        return DataOperator.readStatistics(id);
    }

    @Override
    public String stat(String id) {
        DataTable table = File2DataTable.entireTable(id);
        List<StatInfo> stats = new ArrayList<>();
        for (DataColumn column : table.getColumns()) {
            StatExecutor executor = StatExecutorFactory.createStatExecutor(column);
            // Columns for which the factory returns no executor are skipped, so the output can
            // have fewer entries than the table has columns.
            if (executor == null) {
                continue;
            }
            stats.add(executor.stat());
        }
        
        // The result is a JSON array of StatInfo objects in table column order.
        return JSONObject.toJSONString(stats);
    }
}
