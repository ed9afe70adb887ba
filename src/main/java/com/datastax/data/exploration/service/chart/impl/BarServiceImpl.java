/*
 * Serves the simple bar chart for discrete columns. getSimpleHistogramColumns reads only the table
 * schema to list discrete column names. stat loads the whole table and looks up the named column.
 * It then fills a StatInfo with that column's type name and, when the executor built for the
 * column is a NomialExecutor, with the bar counts.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.stat.StatInfo;
import com.datastax.data.exploration.biz.stat.bar.BarStat;
import com.datastax.data.exploration.biz.stat.executor.NomialExecutor;
import com.datastax.data.exploration.biz.stat.executor.StatExecutor;
import com.datastax.data.exploration.biz.stat.executor.StatExecutorFactory;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.BarService;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BarServiceImpl implements BarService {

    private static final Logger logger = LogManager.getLogger(BarServiceImpl.class);

    @Override
    public List<String> getSimpleHistogramColumns(String token) {
        // 获取schema 表结构
        DataTable schema = File2DataTable.tableSchema(token);
        // 从 schema 中获取不同数据类型的属性  离散型
        return DataTypeHandler.discrete(schema);
    }

    /**
     * The type is always set, but data is filled only in the NomialExecutor branch. A column whose
     * executor is of another kind yields a StatInfo carrying just the type.
     */
    @Override
    public StatInfo stat(String token, String column) {
        // 统计 返回数据此时只有两个东西
        StatInfo statInfo = new StatInfo();
        // 全表
        DataTable dataTable = File2DataTable.entireTable(token);
        // 查找对应的列
        DataColumn<?> dataColumn = dataTable.getColumns().getColumn(column);
        // set 表格的类型
        statInfo.setType(dataColumn.getType().getName());
        // 建立映射关系 进行柱状图展示
        StatExecutor executor = StatExecutorFactory.createStatExecutor(dataColumn);
        // 离散型
        if (executor instanceof NomialExecutor){
            // The bar statistics come from the executor built for this one column, so only that
            // column's values are counted.
            BarStat bar = ((NomialExecutor) executor).getBar();
            statInfo.setData(bar.getStat());
        }
        return statInfo;
    }
}
