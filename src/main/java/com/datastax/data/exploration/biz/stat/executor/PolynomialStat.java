/*
 * Category statistics for a polynomial column, drawn from a PolynomialBar.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.PolynomialColumn;
import com.datastax.data.exploration.biz.stat.bar.BarStat;
import com.datastax.data.exploration.biz.stat.bar.PolynomialBar;

class PolynomialStat extends NomialExecutor<PolynomialColumn> {

    PolynomialStat(PolynomialColumn column) {
        super(column);
    }

    @Override
    public BarStat<PolynomialColumn> getBar() {
        // Null during the parent constructor's call, so that call builds the bar and later calls
        // return the cached one.
        if (bar != null) {
            return bar;
        }
        return new PolynomialBar(column);
    }
}
