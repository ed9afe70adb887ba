package com.datastax.data.exploration.service.chart;

import com.alibaba.fastjson.JSONObject;

/**
 * 3D scatter options and points for three axes and a color column.
 */
public interface Scatter3DService {
    JSONObject scatter3DInit(String token);

    JSONObject scatter3DSelect(String token, String axisX, String axisY, String axisZ, String color);
}
