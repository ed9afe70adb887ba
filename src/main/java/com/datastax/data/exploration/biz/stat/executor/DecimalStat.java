/*
 * Numeric statistics for a decimal column, reading a BigDecimal-typed MathStat from the column.
 * The histogram is assigned right after super(), so it exists before stat() reaches
 * NumberExecutor.statOther.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DecimalColumn;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;
import com.datastax.data.exploration.biz.stat.histogram.DecimalHistogram;

import java.math.BigDecimal;

class DecimalStat extends NumberExecutor<DecimalColumn, BigDecimal> {

    DecimalStat(DecimalColumn column) {
        super(column);
        histogram = new DecimalHistogram(column);
    }

    @Override
    MathStat<BigDecimal> getStat() {
        return column.getStat();
    }
}
