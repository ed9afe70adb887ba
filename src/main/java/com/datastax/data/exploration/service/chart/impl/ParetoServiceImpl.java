/*
 * Prepares and runs the Pareto chart. paretoInit splits the schema columns into numeric and
 * discrete lists and merges them into the value list, then fills any empty list with the NONE
 * placeholder. For each value column it lists the distinct values when the column is discrete, and
 * just NONE otherwise. paretoSelect guards against the placeholder and hands the selection to
 * Pareto.operator.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.column.NomialColumn;
import com.datastax.data.exploration.biz.stat.Pareto;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.ParetoService;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Pair;
import org.springframework.stereotype.Service;

@Service("paretoService")
public class ParetoServiceImpl implements ParetoService {
    @Override
    public JSONObject paretoInit(String token) {

        // 数值 型
        Pair<List<String>, List<String>> numericDiscretePair = DataTypeHandler.numericDiscrete(File2DataTable.tableSchema(token));
        List<String> valueList = numericDiscretePair.getValue0();  // 数值
        List<String> groupList = numericDiscretePair.getValue1();  // descrete 离散
        // valueList now holds the numeric columns first, then the discrete ones, while groupList
        // keeps only the discrete ones. The merge happens before the placeholder fill, so a NONE
        // added to groupList never reaches valueList.
        valueList.addAll(groupList);   // 合并

        // The "NONE" placeholder keeps each dropdown non-empty; it names no column, so it lists no
        // distinct values of its own.
        if (groupList.size() == 0){
            groupList.add("NONE");
        }
        if (valueList.size() == 0){
            valueList.add("NONE");
        }

        // 全数据的表 主要是为了计算出 列值的 distict 问题
        DataTable dataTable = File2DataTable.exactTable(token);
        // {"name": "Pclass", "subs": ["a", "b", "1"]}
        List valSubs = new ArrayList();
        // 表的所有属性
        for (String val : valueList) {
            // {"name": "Pclass", "subs": ["a", "b", "1"]}
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", val);
            // Only discrete columns are cast to NomialColumn; numeric columns and the placeholder
            // get a single NONE sub-value.
            if (groupList.contains(val) && !"NONE".equals(val)){
                NomialColumn nomialColumn = (NomialColumn) dataTable.getColumns().getColumn(val);
                jsonObject.put("subs", nomialColumn.distinct());
            }else{
                String[] array = new String[]{"NONE"};
                jsonObject.put("subs", array);
            }
            //{"name": "Pclass", "subs": ["a", "b", "1"]}
            valSubs.add(jsonObject);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groups", groupList);
        jsonObject.put("vals", valueList);
        jsonObject.put("valSubs", valSubs);

        return jsonObject;
    }


    @Override
    public List<JSONObject> paretoSelect(String token,String group, String val, String valSub){
        // A placeholder group or value returns an empty list; valSub is passed on unchecked.
        if ("NONE".equals(group) || "NONE".equals(val)){
            return new ArrayList<>();
        }
        return Pareto.operator(token, group, val, valSub);
    }
}
