/*
 * Backs a 2D scatter chart and an outlier column picker for the dataset identified by id.
 * scatterInit lists selectable columns, and scatterSelect returns the chosen x, y and colour
 * columns' row data with per-column type names and formats. getOutlierInitColumns lists the
 * numeric columns. All three read data through File2DataTable.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.service.chart.ScatterService;
import com.datastax.data.exploration.util.CommonUtil;

import java.util.List;

import org.javatuples.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("scatterService")
public class ScatterServiceImpl implements ScatterService {
    
        private final static Logger logger = LoggerFactory.getLogger(ScatterServiceImpl.class);
    
        private static final String labelPreffix = "vector-";
    
        @Override
        public JSONObject scatterInit(String id){
    	    // Candidate columns are those DataTypeHandler.noText keeps. An empty result becomes
    	    // the single placeholder "NONE", so the client always gets a non-empty list.
    	    List<String> axisX = DataTypeHandler.noText(File2DataTable.tableSchema(id));
    
    	    if(axisX.size()==0)
                axisX.add("NONE");
    
    	    JSONObject json = new JSONObject();
    	    // The same list instance backs axisX, axisY and color, so all three selectors share
    	    // one set of choices.
    	    json.put("axisX",axisX);
    	    json.put("axisY",axisX);
    	    json.put("color",axisX);
    	    return json;
        }
    
        @Override
        public JSONObject scatterSelect(String id, String axisX, String axisY, String color){
    	    DataTable table = File2DataTable.exactTable(id);
    
    	    // Index 0 is axisX, 1 is axisY and 2 is color, matching the format array below and the
    	    // argument order given to dataDimen3.
    	    String[] type = new String[]{
    			    typeAndformat(table, axisX).getValue0(),
    			    typeAndformat(table, axisY).getValue0(),
    			    typeAndformat(table, color).getValue0()
    	    };
    
    	    String[] format = new String[]{
    			    typeAndformat(table, axisX).getValue1(),
    			    typeAndformat(table, axisY).getValue1(),
    			    typeAndformat(table, color).getValue1()
    	    };
    
    	    JSONObject json = new JSONObject();
    	    json.put("data", table.getRows().dataDimen3(axisX, axisY, color));
    	    json.put("type", type);
    	    json.put("format", format);
    	    return json;
        }
        
        /**
         * Resolves a column by name and returns its type name as value0 and CommonUtil's format
         * for that type as value1.
         */
        private Pair<String,String> typeAndformat(DataTable table, String column) {
    	    DataType dataType = table.getColumns().getColumn(column).getType();
    	    return new Pair<>(dataType.getName(), CommonUtil.getFormat(dataType));
        }
    
        @Override
        public List<String> getOutlierInitColumns(String id){
    	    // Unlike scatterInit, the numeric-column list is returned as is, with no "NONE"
    	    // placeholder when empty.
    	    return DataTypeHandler.getNumericType(File2DataTable.tableSchema(id));
        }
}
