/*
 * Pareto chart contract: offer group and value column choices, then return chart rows for a
 * selection.
 */
package com.datastax.data.exploration.service.chart;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface ParetoService {

    JSONObject paretoInit(String token);

    List<JSONObject> paretoSelect(String token, String group, String val, String valSub);
}
