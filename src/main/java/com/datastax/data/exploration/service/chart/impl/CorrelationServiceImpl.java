/*
 * Serves the correlation heat map. init reads the schema and, for each entry of CORRELATION
 * (Pearson, then Spearman), emits an object keyed by the method id holding its label, the scale
 * min and max, and the continuous column names. select loads the exact table and copies the chosen
 * columns into a row-by-column double matrix. It then runs the requested coefficient and flattens
 * the result into [row, column, scaled value] triples beside the list of column names.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.corrcoef.Pearson;
import com.datastax.data.exploration.biz.corrcoef.Spearman;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.CorrelationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;
import org.javatuples.Quintet;
import org.springframework.stereotype.Service;

@Service
public class CorrelationServiceImpl implements CorrelationService {
    // 选中的下拉框 变量 五元组
    private static Quintet<String, String, Integer, Integer, String> PEARSON = new Quintet<>("pearson", "Pearson相关系数", -100, 100, "continuous");
    private static Quintet<String, String, Integer, Integer, String> SPEARMAN = new Quintet<>("spearman", "Spearman秩相关系数", -100, 100, "continuous");
    /**
     * The order of this list sets the order of the methods in init's output.
     */
    private static List<Quintet<String, String, Integer, Integer, String>> CORRELATION = new ArrayList<>();


    // 加入元组
    static {
        CORRELATION.add(PEARSON);
        CORRELATION.add(SPEARMAN);
    }


    @Override
    public JSONArray init(String token){
        DataTable dataTable = File2DataTable.tableSchema(token);
        // 系数检测的 名称数组
        JSONArray jsonArray = new JSONArray();
        for (Quintet<String, String, Integer, Integer, String> node : CORRELATION) {
            // 内部的对象
            JSONObject jsonObject = new JSONObject();
            // value0 用于确定 方法 如 pearson 和 spearman
            JSONObject node_value = new JSONObject();
            // Each array element is a one-key object whose key is the method id, e.g. {"pearson":
            // {text, min, max, value}}.
            jsonObject.put(node.getValue0(), node_value);
            // 元组 第二个值
            node_value.put("text", node.getValue1());
            node_value.put("min", node.getValue2());
            node_value.put("max", node.getValue3());
            JSONArray value = new JSONArray();
            node_value.put("value", value);
            String type = node.getValue4();
            // Only the "continuous" kind fills the column list; any other kind would leave value
            // empty. Both entries here use it.
            if ("continuous".equals(type)){
                List<String> continuous = DataTypeHandler.continuous(dataTable);
                value.addAll(continuous);
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }


    @Override
    public JSONObject select(String token, String type, String[] axis){
        /**
         * Pearson相关系数 corr::{
         *     name:[]
         *     data:[]
         * }
         */
        JSONObject jsonObject = new JSONObject();
        JSONArray name = new JSONArray();  // 选中变量的 名称
        jsonObject.put("name", name);
        Collections.addAll(name, axis);  // 将数组中的值转入一个容器中
        JSONArray data = new JSONArray();
        jsonObject.put("data", data);  // 选中的值在表中的展示

        DataTable dataTable = File2DataTable.exactTable(token);
        // One row per table row and one column per chosen axis, e.g. 100 rows and axis
        // ["age","fare"] give a 100×2 matrix.
        double[][] source = new double[dataTable.getRows().size()][axis.length];
        for (int i = 0; i < dataTable.getRows().size(); i++) {
            for (int j = 0; j < axis.length; j++) {
                Object value = dataTable.getRows().get(i).getValue(axis[j]);
                // Dates become epoch milliseconds and numbers their double value; any other value,
                // including null or text, leaves the cell at Java's default 0.0.
                if (value instanceof Date){
                    source[i][j] = ((Date) value).getTime();
                }else if (value instanceof Number){
                    source[i][j] = ((Number) value).doubleValue();
                }
            }
        }

        // An unknown type leaves data empty while name still lists the axes.
        if (type.equals("pearson")){
            RealMatrix correlationMatrix = new Pearson(source).correlationMatrix();
            matrix(correlationMatrix, data, PEARSON.getValue3());
        }else if (type.equals("spearman")){
            RealMatrix correlationMatrix = new Spearman(source).correlationMatrix();
            matrix(correlationMatrix, data, SPEARMAN.getValue3());
        }
        return jsonObject;
    }

    /**
     * 使用 矩阵 计算 结果
     * @param correlationMatrix 值
     * @param data 存储值
     * @param num 系数
     */
    private void matrix(RealMatrix correlationMatrix, JSONArray data, Integer num){
        // The correlation matrix has one row and one column per axis, so n axes give n*n triples,
        // each addressed by its row and column index into name.
        int row = correlationMatrix.getRowDimension();
        int column = correlationMatrix.getColumnDimension();
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                JSONArray node = new JSONArray();
                node.add(i);
                node.add(j);
                double entry = correlationMatrix.getEntry(i, j);
                // The cast truncates toward zero. With num 100, 0.8765 gives 87, -0.4321 gives -43
                // and the diagonal 1.0 gives 100, all within the -100 to 100 range that init
                // reports.
                node.add((int)(entry * num));
                data.add(node);
            }
        }
    }
}
