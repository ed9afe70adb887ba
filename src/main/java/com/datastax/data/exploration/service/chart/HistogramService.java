package com.datastax.data.exploration.service.chart;

import com.datastax.data.exploration.biz.stat.StatInfo;

import java.util.List;

/**
 * Frequency histogram over continuous columns; num is passed through as the bin count to the stage
 * call.
 */
public interface HistogramService {

    /**
     * 频率直方图 连续型属性
     * @param token
     * @return
     */
    List<String> getFrequencyHistogramColumns(String token);

    /**
     * 频率直方图 连续型属性 寻找某一特征的数据分布
     * @param column
     * @return
     */
    StatInfo stat(String token, String column, Integer num);
}
