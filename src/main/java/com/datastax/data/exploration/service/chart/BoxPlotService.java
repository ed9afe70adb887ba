package com.datastax.data.exploration.service.chart;

import com.datastax.data.exploration.dto.BoxPlotData;

import java.util.List;

/**
 * Supplies box plot data for every continuous column, plus the list of those columns.
 */
public interface BoxPlotService {

    /**
     * 箱线图数据
     *
     * @return
     */
    BoxPlotData getDataAll(String token);

    /**
     * 箱线图 连续型属性
     * @param token
     * @return
     */
    List<String> getBoxplotColumns(String token);
}
