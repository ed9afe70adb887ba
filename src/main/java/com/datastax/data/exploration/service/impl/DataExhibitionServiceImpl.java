/*
 * Builds a column-oriented view of a dataset's rows, filtered by a target column and a mode. The
 * types, headers and full row data are read through DataOperator. Rows are then narrowed by mode
 * ("missing", "noMissing" or "error") for one column or for "all" columns. The remaining rows are
 * pivoted into one JSON object per column holding name, type and data.
 */
package com.datastax.data.exploration.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.datastax.data.exploration.common.DataOperator;
import com.datastax.data.exploration.service.DataExhibitionService;
import com.datastax.data.exploration.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service("dataExhibitionService")
public class DataExhibitionServiceImpl implements DataExhibitionService {
	@Override
	public JSONObject exhibitData(String id, String column, String mode) {
		
		Map<String, String> typesMap = DataOperator.readType(id);
		String[] columns = DataOperator.readHeaders(id);
		List<String[]> listRow = DataOperator.readEntireData(id);
		// For a single column, "missing" keeps rows whose cell is null or blank. For example,
		// cells " ", "3" and null keep the first and third rows. Any other mode string leaves all
		// rows in place.
		if (!column.equals("all")){
			int columnIndex = CommonUtil.columnIndex(columns, column);
			if(mode.equals("missing")){
				listRow = listRow.parallelStream().filter(row -> row[columnIndex] == null || row[columnIndex].trim().isEmpty()).collect(Collectors.toList());
			}
			if(mode.equals("noMissing")){
				listRow = listRow.parallelStream().filter(row -> (row[columnIndex] != null && !row[columnIndex].trim().isEmpty())).collect(Collectors.toList());
			}
			if(mode.equals("error")){
				// Error mode discards the full data and reads the separate error rows instead. It
				// keeps only rows whose non-blank cell fails CommonUtil.matchType against the
				// column's stored type.
				listRow = DataOperator.readErrorData(id);
				listRow = listRow.parallelStream().filter(row -> (row[columnIndex] != null && !row[columnIndex].trim().isEmpty())).filter(row -> !CommonUtil.matchType(row[columnIndex], typesMap.get(column))).collect(Collectors.toList());
			}
		}
		if("all".equals(column)){
			if (mode.equals("missing")){
				listRow = listRow.parallelStream().filter(row -> {
					boolean matchFlag = false;
					for (String colName:columns){
						String col = row[CommonUtil.columnIndex(columns, colName)];
						if(col == null || col.trim().isEmpty()){
							matchFlag = true;
							break;
						}
					}
					return matchFlag;
				}).collect(Collectors.toList());
			}
			
			if (mode.equals("noMissing")){
				listRow = listRow.parallelStream().filter(row -> {
					boolean matchFlag = true;
					for (String colName:columns){
						String col = row[CommonUtil.columnIndex(columns, colName)];
						if(col == null || col.trim().isEmpty()){
							matchFlag = false;
							break;
						}
					}
					return matchFlag;
				}).collect(Collectors.toList());
			}
			
			if (mode.equals("error")){
				// With "all" columns, error mode keeps every error row that has at least one
				// non-blank cell, without any type check.
				listRow = DataOperator.readErrorData(id).parallelStream().filter(row -> {
					boolean matchFlag = false;
					for (String colName:columns){
						String col = row[CommonUtil.columnIndex(columns, colName)];
						if(col != null && !col.trim().isEmpty()){
							matchFlag = true;
							break;
						}
					}
					return matchFlag;
				}).collect(Collectors.toList());
			}
		}
		
		List<JSONObject> list = new ArrayList<>();
		for (String colName:columns){
			// Collectors.toList keeps encounter order on this ordered parallel stream. Each
			// column's data list therefore lines up index by index with every other column's list.
			List dataList = listRow.parallelStream().map(row -> {
				Object obj = row[CommonUtil.columnIndex(columns, colName)];
				// Null cells become empty strings, so the client receives no nulls in data.
				if(obj==null)
					obj = "";
				return obj;
			}).collect(Collectors.toList());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", colName);
			jsonObject.put("type", typesMap.get(colName));
			jsonObject.put("data", dataList);
			list.add(jsonObject);
		}
		JSONObject json = new JSONObject();
		json.put("id",id);
		json.put("list", list);
		
		return json;
	}
}
