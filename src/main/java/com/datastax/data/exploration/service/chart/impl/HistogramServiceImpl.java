/*
 * Serves the frequency histogram for continuous columns. getFrequencyHistogramColumns lists those
 * columns from the schema alone. stat loads the whole table, records the chosen column's type
 * name, and lets the executor built for that column decide the binning. Numeric and timestamp
 * executors both split their histogram into num stages, and the timestamp branch also sets a
 * display format.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.stat.StatInfo;
import com.datastax.data.exploration.biz.stat.executor.NumberExecutor;
import com.datastax.data.exploration.biz.stat.executor.StatExecutor;
import com.datastax.data.exploration.biz.stat.executor.StatExecutorFactory;
import com.datastax.data.exploration.biz.stat.executor.TimestampExecutor;
import com.datastax.data.exploration.biz.stat.histogram.HistogramStat;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.HistogramService;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class HistogramServiceImpl implements HistogramService {

    private static final Logger logger = LogManager.getLogger(HistogramServiceImpl.class);

    @Override
    public List<String> getFrequencyHistogramColumns(String token) {
        // 获取表结构
        DataTable schema = File2DataTable.tableSchema(token);
        // 抽取连续型数据 字段
        return DataTypeHandler.continuous(schema);
    }

    @Override
    public StatInfo stat(String token, String column, Integer num) {
        StatInfo statInfo = new StatInfo();

        DataTable dataTable = File2DataTable.entireTable(token);
        // 查找对应的列
        DataColumn<?> dataColumn = dataTable.getColumns().getColumn(column);
        // get 类型 name
        statInfo.setType(dataColumn.getType().getName());

        StatExecutor statExecutor = StatExecutorFactory.createStatExecutor(dataColumn);
        // 如果包含时间Time 类型 判断 数据类型
        if (statExecutor instanceof NumberExecutor){
            HistogramStat histogram = ((NumberExecutor) statExecutor).getHistogram();
            // num is handed to stage unchanged; any handling of null or zero is left to
            // HistogramStat.
            statInfo.setData(histogram.stage(num));
        }else if (statExecutor instanceof TimestampExecutor){
            HistogramStat histogram = ((TimestampExecutor) statExecutor).getHistogram();
            statInfo.setData(histogram.stage(num));
            // Only timestamp columns get a format, so a numeric result has no format set.
            statInfo.setFormat(((TimestampExecutor) statExecutor).format());
        }
        return statInfo;
    }

}
