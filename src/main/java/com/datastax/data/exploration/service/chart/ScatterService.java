/*
 * Scatter chart contract: axis choices on first load, points for two axes plus a color column, and
 * outlier column names.
 */
package com.datastax.data.exploration.service.chart;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface ScatterService {

    JSONObject scatterInit(String token);

    JSONObject scatterSelect(String token,String axisX, String axisY, String color);

    List<String> getOutlierInitColumns(String token);
}
