/*
 * Serves the two requests behind a 3D scatter chart over the dataset identified by id.
 * scatter3DInit offers the selectable columns, and scatter3DSelect returns the chosen four
 * columns' row data plus each column's type name and display format. Both methods read the table
 * through File2DataTable, and the private helper resolves type and format per column.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.Scatter3DService;
import com.datastax.data.exploration.util.CommonUtil;

import java.util.List;

import org.javatuples.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("scatter3DService")
public class Scatter3DServiceImpl implements Scatter3DService{
        private final static Logger logger = LoggerFactory.getLogger(ScatterServiceImpl.class);
    
        @Override
        public JSONObject scatter3DInit(String id){
    	    // Columns that DataTypeHandler.noText keeps from the schema become the candidates. If
    	    // none qualify, the single entry "NONE" is added so each option list still has
    	    // something to show.
    	    List<String> axisX = DataTypeHandler.noText(File2DataTable.tableSchema(id));
    
    	    if(axisX.size()==0)
    		    axisX.add("NONE");
    	    JSONObject json = new JSONObject();
    	    // One list object is shared by all four keys, so every axis and the colour selector
    	    // offer identical choices.
    	    json.put("axisX",axisX);
    	    json.put("axisY",axisX);
    	    json.put("axisZ",axisX);
    	    json.put("color",axisX);
    	    return json;
        }
    
        @Override
        public JSONObject scatter3DSelect(String id, String axisX, String axisY, String axisZ, String color){
    	    DataTable table = File2DataTable.exactTable(id);
    	    // Entries follow the order axisX, axisY, axisZ, color, and format below uses the same
    	    // order. The client can pair type[i] with format[i] for the i-th selected column.
    	    String[] type = new String[]{
    			    typeAndformat(table, axisX).getValue0(),
    			    typeAndformat(table, axisY).getValue0(),
    			    typeAndformat(table, axisZ).getValue0(),
    			    typeAndformat(table, color).getValue0()
    	    };
    
    	    String[] format = new String[]{
    			    typeAndformat(table, axisX).getValue1(),
    			    typeAndformat(table, axisY).getValue1(),
    			    typeAndformat(table, axisZ).getValue1(),
    			    typeAndformat(table, color).getValue1()
    	    };
    
    	    JSONObject json = new JSONObject();
    	    // dataDimen4 receives the column names in that same four-column order.
    	    json.put("data", table.getRows().dataDimen4(axisX, axisY, axisZ, color));
    	    json.put("type", type);
    	    json.put("format", format);
    	    return json;
        }
        
        /**
         * Looks the column up by name in the table's columns and pairs its DataType name (value0)
         * with the format CommonUtil derives from that type (value1).
         */
        private Pair<String,String> typeAndformat(DataTable table, String column) {
    	    DataType dataType = table.getColumns().getColumn(column).getType();
    	    return new Pair<>(dataType.getName(), CommonUtil.getFormat(dataType));
        }
}
