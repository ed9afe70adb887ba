/*
 * Bar statistics for a binomial column, taking the per-value counts straight from the column's
 * aggCount().
 */
package com.datastax.data.exploration.biz.stat.bar;

import com.datastax.data.exploration.biz.datatable.column.BinomialColumn;

import java.util.Map;

public class BinomialBar extends BarStat<BinomialColumn> {

    public BinomialBar(BinomialColumn column) {
        super(column);
    }

    @Override
    Map<String, Long> agg() {
        return column.aggCount();
    }


}
