/*
 * Line chart contract: first load the axis column choices, then fetch one X series and several Y
 * series.
 */
package com.datastax.data.exploration.service.chart;

import com.alibaba.fastjson.JSONObject;

public interface BrokenLineService {
    // 初始化第一次加载  横坐标 数据
    JSONObject brokenLineInit(String token);
    // 折线数据
    JSONObject brokenLineValue(String token, String axisX, String axisYs);
}
