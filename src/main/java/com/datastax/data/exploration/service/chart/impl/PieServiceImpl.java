/*
 * Prepares and runs the pie chart. pieInit splits the schema columns into continuous values and
 * discrete properties, fills either list with NONE when it is empty, and adds the function list
 * from Function. pieSelect returns an empty list for the NONE property and otherwise delegates to
 * Pie.operator.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.column.math.Function;
import com.datastax.data.exploration.biz.stat.Pie;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.PieService;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Pair;
import org.springframework.stereotype.Service;

@Service("pieService")
public class PieServiceImpl implements PieService {
    @Override
    public JSONObject pieInit(String token) {
        Pair<List<String>, List<String>> pairValue = DataTypeHandler.continuousDiscrete(File2DataTable.tableSchema(token));
        List<String> val = pairValue.getValue0();
        List<String> prop = pairValue.getValue1();

        if (prop.size() == 0){
            prop.add("NONE");
        }
        if (val.size() == 0){
            val.add("NONE");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("prop", prop);
        jsonObject.put("val", val);
        jsonObject.put("func", Function.getFunctions());
        return jsonObject;
    }

    @Override
    public List<JSONObject> pieSelect(String token,String prop, String val, String func){
        List<JSONObject> pie_list = new ArrayList<JSONObject>();
        // Only the property is checked here; a NONE value column is passed on to Pie.operator
        // unchanged.
        if ("NONE".equals(prop)){
            return pie_list;
        }

        return Pie.operator(token, prop, val, func);
    }
}
