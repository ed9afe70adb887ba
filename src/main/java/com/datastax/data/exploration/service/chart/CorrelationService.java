/*
 * Correlation chart contract: list coefficient methods with their eligible columns, then compute a
 * matrix for chosen columns.
 */
package com.datastax.data.exploration.service.chart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface CorrelationService {

    JSONArray init(String token);

    JSONObject select(String token, String type, String[] axis);
}
