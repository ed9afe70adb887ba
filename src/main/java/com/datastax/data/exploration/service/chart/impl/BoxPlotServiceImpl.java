/*
 * Supplies box plot data for continuous columns. getBoxplotColumns lists continuous column names
 * from the schema alone. getDataAll loads the whole table and visits each continuous column. For
 * each one it adds to a single BoxPlotData the name, the type name, a date pattern for date,
 * datetime or time columns, and the non-null values.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.datatable.column.DateColumn;
import com.datastax.data.exploration.biz.datatable.column.DateTimeColumn;
import com.datastax.data.exploration.biz.datatable.column.TimeColumn;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.dto.BoxPlotData;
import com.datastax.data.exploration.service.chart.BoxPlotService;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BoxPlotServiceImpl implements BoxPlotService {

    private static final Logger logger = LogManager.getLogger(BoxPlotServiceImpl.class);

    @Override
    public BoxPlotData getDataAll(String token) {
        // 箱线图
        BoxPlotData boxPlotData = new BoxPlotData();

        // 全表
        DataTable dataTable = File2DataTable.entireTable(token);

        // 连续型变量
        List<String> columns = DataTypeHandler.continuous(dataTable);
        // The columns come from the full table here, not the schema, so the list matches the table
        // whose values are read below.
        for(String name : columns){
            // 获取表中的相关变量
            DataColumn<?> dataColumn = dataTable.getColumns().getColumn(name);
            // Stays null for numeric columns, so only temporal columns carry a display pattern.
            String format = null;
            // 图表化 时间展现
            if (dataColumn instanceof DateTimeColumn) {
                // Each pattern is taken from the shared static format of the matching column
                // class.
                format = DateTimeColumn.format.toPattern();
            }else if (dataColumn instanceof DateColumn) {
                format = DateColumn.format.toPattern();
            }else if (dataColumn instanceof TimeColumn) {
                format = TimeColumn.format.toPattern();
            }
            // Null cells are left out, so a column's value list can be shorter than the table's
            // row count.
            boxPlotData.put(name, dataColumn.getType().getName(), format, dataColumn.getNotNullValues());
        }

        return boxPlotData;
    }

    @Override
    public List<String> getBoxplotColumns(String token) {
        // 获取schema 表结构
        DataTable schema = File2DataTable.tableSchema(token);
        // 从 schema 中获取不同数据类型的属性
        return DataTypeHandler.continuous(schema);
    }
}
