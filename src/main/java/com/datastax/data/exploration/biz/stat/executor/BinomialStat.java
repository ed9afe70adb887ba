/*
 * Category statistics for a binomial column, drawn from a BinomialBar.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.BinomialColumn;
import com.datastax.data.exploration.biz.stat.bar.BarStat;
import com.datastax.data.exploration.biz.stat.bar.BinomialBar;

class BinomialStat extends NomialExecutor<BinomialColumn> {

    BinomialStat(BinomialColumn column) {
        super(column);
    }

    @Override
    public BarStat<BinomialColumn> getBar() {
        // Null during the parent constructor's call, so that call builds the bar and later calls
        // return the same one.
        if (bar != null) {
            return bar;
        }
        return new BinomialBar(column);
    }
}
