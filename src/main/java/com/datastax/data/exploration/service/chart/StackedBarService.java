package com.datastax.data.exploration.service.chart;

import com.datastax.data.exploration.dto.dataChart.stackedBar.StackedBarChartInit;
import com.datastax.data.exploration.dto.dataChart.stackedBar.StackedBarChartValue;

import java.util.List;

/**
 * Stacked bar options, then values for a group, a stack, a value column and the label of the
 * function that aggregates it.
 */
public interface StackedBarService {

    StackedBarChartInit stackedBarInit(String token);

    List<StackedBarChartValue> stackedBarSelect(String token, String group, String stack, String val, String func);
}
