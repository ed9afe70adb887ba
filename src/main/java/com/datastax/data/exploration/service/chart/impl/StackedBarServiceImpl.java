/*
 * Backs a stacked bar chart: the init step splits the schema's columns into value candidates and
 * group/stack candidates and adds the list of aggregate functions. The select step hands the
 * chosen group, stack, value column and function to StackedBar.operator.
 */
package com.datastax.data.exploration.service.chart.impl;

import com.datastax.data.exploration.biz.datatable.column.math.Function;
import com.datastax.data.exploration.biz.stat.StackedBar;
import com.datastax.data.exploration.common.DataTypeHandler;
import com.datastax.data.exploration.common.File2DataTable;
import com.datastax.data.exploration.dto.dataChart.stackedBar.StackedBarChartInit;
import com.datastax.data.exploration.dto.dataChart.stackedBar.StackedBarChartValue;
import com.datastax.data.exploration.service.chart.StackedBarService;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Pair;
import org.springframework.stereotype.Service;

@Service("stackedBarService")
public class StackedBarServiceImpl implements StackedBarService {
    
        @Override
        public StackedBarChartInit stackedBarInit(String id){
    	    // value0 of the pair is used for the value columns and value1 for the group/stack
    	    // columns.
    	    Pair<List<String>,List<String>> pair = DataTypeHandler.continuousDiscrete(File2DataTable.tableSchema(id));
    	    List<String> listVal = pair.getValue0();
    	    List<String> listGroupORStack = pair.getValue1();
    
            // Each empty list gets the placeholder "NONE" so the client always has an option to
            // render.
            if(listGroupORStack.size()==0)
                listGroupORStack.add("NONE");
    	    if(listVal.size()==0)
    	    	listVal.add("NONE");
    
    	    // The same discrete list is passed twice, so the group and stack selectors offer
    	    // identical columns.
    	    return new StackedBarChartInit(listGroupORStack,listGroupORStack,listVal, Function.getFunctions());
        }
    
        @Override
        public List<StackedBarChartValue> stackedBarSelect(String id, String group, String stack, String val, String func){
			  List<StackedBarChartValue> listValue = new ArrayList<>();
				// If either selector is still on the "NONE" placeholder, an empty list is returned
				// without calling StackedBar.operator.
				if ("NONE".equals(group) || "NONE".equals(stack)){
					return listValue;
				}
    	    return StackedBar.operator(id, group, stack, val, func);
    }
}
