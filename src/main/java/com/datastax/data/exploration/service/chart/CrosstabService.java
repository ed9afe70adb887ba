/*
 * Builds a crosstab between a group column and a stack column of one data set.
 */
package com.datastax.data.exploration.service.chart;

import com.datastax.data.exploration.dto.dataChart.stackedBar.Crosstab;

public interface CrosstabService {
    Crosstab crosstabData(String token, String group, String stack);
}
