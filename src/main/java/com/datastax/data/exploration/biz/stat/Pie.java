/*
 * Builds pie chart slices, one per distinct value of a grouping column. aggMath turns each group's
 * rows into a MathStat, and operator evaluates the requested function on it and labels the slice
 * with the group value.
 */
package com.datastax.data.exploration.biz.stat;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.NumberColumn;
import com.datastax.data.exploration.biz.datatable.column.math.Function;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;
import com.datastax.data.exploration.common.File2DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Pie {


    /**
     * 获取饼图数据集
     *  数值型分组按照函数值统计
     *  非数值型分组仅在函数为COUNT时统计数量
     */
    public static List<JSONObject> operator(String id, String group, String val, String func) {
        List<JSONObject> listValue = new ArrayList<>();
        DataTable table = File2DataTable.exactTable(id);
        Function function = Function.getFunction(func);
        aggMath(table, group, val).forEach((k, v) -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", k);
            // Numeric stats take any function; a count-only stat answers just COUNT, and for any
            // other function the slice is still added, with a name but no value.
            if (v.typeIsNumber()) {
                jsonObject.put("value", v.calculate(function));
            } else if (Function.COUNT.equals(function)) {
                jsonObject.put("value", v.calculate(function));
            }
            listValue.add(jsonObject);
        });
        return listValue;
    }


    private static Map<String, MathStat> aggMath(DataTable table, String group, String val) {
        Map<String, MathStat> map = new HashMap<>();
        table.getRows().aggList(group).forEach((k, v) -> {
            // With no value column chosen, or a column that is not a NumberColumn, the slice size
            // falls back to the group's row count; e.g. a group of 7 rows gives MathStat(7).
            if ("NONE".equals(val)||!(table.getColumns().getColumn(val) instanceof NumberColumn)) {  //如果value为NONE或非数值列则统计分组数量
                map.put((String) k, new MathStat<>(v.size()));
            } else {   //统计value每个分组
                List<Object> list = v.parallelStream().map(row -> row.getValue(val)).collect(Collectors.toList());
                // Cells are copied into a Number array, so a non-Number element would throw
                // ArrayStoreException.
                map.put((String) k, new MathStat<>(list.toArray(new Number[]{})));
            }
        });
        return map;
    }
}
