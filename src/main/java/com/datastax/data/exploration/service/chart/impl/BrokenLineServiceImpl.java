/*
 * Feeds the line chart. brokenLineInit reads the schema and offers every non-text column as both
 * an X and a Y choice, falling back to the placeholder "NONE" when there are none. brokenLineValue
 * parses the Y names from a JSON array string and loads the exact table. It returns one X series
 * and a list of Y series, each built by getValue with name, type name, format and non-null values.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.BrokenLineService;
import com.datastax.data.exploration.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("brokenLineService")
public class BrokenLineServiceImpl implements BrokenLineService{

    @Override
    // 横纵 坐标
    public JSONObject brokenLineInit(String token) {
        // 获取除text 之外的所有属性
        List<String> listX = DataTypeHandler.noText(File2DataTable.tableSchema(token));

        // The placeholder keeps both dropdowns non-empty; the same list object is put under both
        // keys, so X and Y always show identical choices.
        if (listX.size() == 0){
            listX.add("NONE");
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("axisX", listX);
        jsonObject.put("axisY", listX);

        return jsonObject;
    }

    @Override
    // Y 为多个维度
    public JSONObject brokenLineValue(String token, String axisX, String axisYs) {
        // axisYs must be a JSON array of column names such as ["age","fare"]. It is parsed before
        // the NONE check, so it is read even when X is the placeholder.
        List<String> axisYList = JSONArray.parseArray(axisYs, String.class);

        // Choosing the placeholder returns an empty object without loading any table.
        if (axisX.equals("NONE")){
            return new JSONObject();
        }
        // 提取表
        DataTable dataTable = File2DataTable.exactTable(token);
        // 获取折线图的X维度数据
        JSONObject jsonX = getValue(dataTable.getColumns().getColumn(axisX), axisX);

        //获取折线图Y维度数据
        List<JSONObject> jsonYs = new ArrayList<>();
        // Y轴数据为多个
        for(String axisY : axisYList){
            // One series is added per requested Y name, in the order given, so the response keeps
            // the caller's order.
            jsonYs.add(getValue(dataTable.getColumns().getColumn(axisY), axisY));
        }

        JSONObject jsonObject = new JSONObject();
        // 用于前端的展示 X 的单个值 Y 的多个值
        jsonObject.put("axisX", jsonX);
        jsonObject.put("axisY", jsonYs);
        return jsonObject;
    }

    /**
     * Null cells are dropped separately in each column, so series built here for different columns
     * can differ in length.
     */
    private static JSONObject getValue(DataColumn dataColumn, String column) {
        DataType dataType = dataColumn.getType();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", column);
        jsonObject.put("type", dataType.getName());
        jsonObject.put("format", CommonUtil.getFormat(dataType));
        jsonObject.put("data", dataColumn.getNotNullValues());
        return jsonObject;
    }
}
