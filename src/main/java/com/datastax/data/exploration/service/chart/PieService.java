/*
 * Pie chart contract: offer property, value and function choices, then return the slices for a
 * selection.
 */
package com.datastax.data.exploration.service.chart;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface PieService {

    JSONObject pieInit(String token);

    List<JSONObject> pieSelect(String token, String prop, String val, String func);
}
