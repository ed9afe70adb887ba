/*
 * Numeric statistics for an integer column, using its Integer MathStat and an IntegerHistogram
 * assigned right after super(), before any stat() call can read it.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.IntegerColumn;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;
import com.datastax.data.exploration.biz.stat.histogram.IntegerHistogram;

class IntegerStat extends NumberExecutor<IntegerColumn, Integer> {

    IntegerStat(IntegerColumn column) {
        super(column);
        this.histogram = new IntegerHistogram(column);
    }

    @Override
    MathStat<Integer> getStat() {
        return column.getStat();
    }
}
