/*
 * Reads and writes per-column metadata for a dataset through DataOperator. setDataType saves the
 * column names and types sent back by the client. typeShow previews up to 100 rows with each
 * column's current type. filterErrorData splits the stored data into exact rows and error rows and
 * writes both.
 */
package com.datastax.data.exploration.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.service.PersistentDataService;
import com.datastax.data.exploration.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("persistentDataService")
public class PersistentDataServiceImpl implements PersistentDataService {
	private final static Logger logger = LoggerFactory.getLogger(PersistentDataServiceImpl.class);
	@Override
	public void setDataType(String idUrl, JSONObject jsonObject){
		List<String> listTypes = new ArrayList<>();
		List<String> listColumns = new ArrayList<>();
		// The payload's "list" is expected to hold objects with "name" and "type", the same shape
		// typeShow produces.
		JSONArray jsonArrayData = JSONArray.parseArray(jsonObject.getString("list"));
		for(Object jsonObjectCol: jsonArrayData){
			listColumns.add(JSONObject.parseObject(jsonObjectCol.toString()).getString("name"));
			listTypes.add(JSONObject.parseObject(jsonObjectCol.toString()).getString("type"));
		}
		// Names and types are collected in the same loop, so index i of the array and index i of
		// the list describe the same column.
		DataOperator.writeType(idUrl, listColumns.toArray(new String[listColumns.size()]), listTypes);
	}
	
	@Override
	public JSONObject typeShow(String id){
		List<String[]> listRow = DataOperator.readEntireData(id);
		String[] columns = DataOperator.readHeaders(id);
		Map<String, String> typesMap = DataOperator.readType(id);
		// Only the first 100 rows are previewed. subList gives a view over the read list, not a
		// copy.
		if (listRow.size() > 100){
			listRow = listRow.subList(0, 100);
		}
		List<JSONObject> list = new ArrayList<>();
		for(String column : columns){
			// Cells are passed through as read, nulls included, unlike the exhibition view, which
			// turns them into empty strings.
			List dataList = listRow.parallelStream().map(row -> row[CommonUtil.columnIndex(columns, column)]).collect(Collectors.toList());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", column);
			jsonObject.put("type", typesMap.get(column));
			jsonObject.put("data", dataList);
			list.add(jsonObject);
		}
		JSONObject json = new JSONObject();
		json.put("id",id);
		json.put("list", list);
		
		return json;
	}

	@Override
	public void filterErrorData(String id){

		// filterData is called once per write. Value0 is written as the exact data and value1 as
		// the error data.
		DataOperator.writeExactData(id, DataOperator.filterData(id).getValue0());
		DataOperator.writeErrorData(id, DataOperator.filterData(id).getValue1());
	}
}
