package com.datastax.data.exploration.service.chart;

import com.datastax.data.exploration.biz.stat.StatInfo;

import java.util.List;

/**
 * Lists the discrete columns of a table and the value distribution of one of them for a bar chart.
 */
public interface BarService {

    /**
     *
     * 获取简单柱状图 离散型属性
     * @param token
     * @return
     */
    List<String> getSimpleHistogramColumns(String token);

    /**
     * 简单柱状图 离散型属性 寻找某一特征的数据分布
     * @param column
     * @return
     */
    StatInfo stat(String token, String column);
}
