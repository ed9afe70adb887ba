/*
 * Histogram for a decimal column. Min and max come from the column's statistics and the values are
 * its non-null BigDecimals, which count compares against the bucket bounds Stage produces.
 */
package com.datastax.data.exploration.biz.stat.histogram;

import com.datastax.data.exploration.biz.datatable.column.DecimalColumn;

import java.math.BigDecimal;

public class DecimalHistogram extends HistogramStat<DecimalColumn, BigDecimal> {
    public DecimalHistogram(DecimalColumn column) {
        super(column);
        this.max = column.getStat().max();
        this.min = column.getStat().min();
        this.list = column.getNotNullValues();
    }

    /**
     * Each value is compared through doubleValue, so only its double approximation decides its
     * bucket; the final bucket also keeps values equal to its end.
     */
    @Override
    int count(double start, double end, boolean last) {
        if (last) {
            return (int) list.stream().filter(v -> v.doubleValue() >= start && v.doubleValue() <= end).count();
        } else {
            return (int) list.stream().filter(v -> v.doubleValue() >= start && v.doubleValue() < end).count();
        }
    }
}
