/*
 * Reports each column of a table that has null values, as a JSON array of MissData entries holding
 * the column name, its type name and the null count. Columns without nulls are left out, so a
 * table with no nulls yields an empty array.
 */
package com.datastax.data.exploration.biz.report.detector.miss;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.report.detector.AbstractDetector;

import java.util.ArrayList;
import java.util.List;

public class MissDataDetector extends AbstractDetector {

    @Override
    public String detect(DataTable table) {

        List<MissData> list = new ArrayList<>();

        for (DataColumn column : table.getColumns()) {

            int dataNullSize = column.dataNullSize();
            if (dataNullSize > 0) {
                list.add(
                        new MissData(column.getColumnName(), column.getType().getName(), dataNullSize)
                );
            }
        }

        return JSONObject.toJSONString(list);
    }
}
