/*
 * Category statistics base: the report's max and min become the most and least frequent categories
 * with their counts, plus the bar chart data.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.stat.bar.BarStat;

public abstract class NomialExecutor<C extends DataColumn> extends StatExecutor<C> {

    BarStat<C> bar;

    NomialExecutor(C column) {
        super(column);
        // Computed once here; the field is still null at this point, so subclasses build a fresh
        // bar.
        this.bar = getBar();
    }

    public abstract BarStat<C> getBar();


    @Override
    void statOther() {
        info.setMax(bar.getMost());
        info.setMaxV(bar.getMostCount());
        info.setMin(bar.getLeast());
        info.setMinV(bar.getLeastCount());
        info.setData(bar.getStat());
    }
}
