/*
 * Bar statistics for a polynomial column, using the column's own aggCount() as the per-category
 * counts.
 */
package com.datastax.data.exploration.biz.stat.bar;

import com.datastax.data.exploration.biz.datatable.column.PolynomialColumn;

import java.util.Map;

public class PolynomialBar extends BarStat<PolynomialColumn> {

    public PolynomialBar(PolynomialColumn column) {
        super(column);
    }

    @Override
    Map<String, Long> agg() {
        return column.aggCount();
    }


}
