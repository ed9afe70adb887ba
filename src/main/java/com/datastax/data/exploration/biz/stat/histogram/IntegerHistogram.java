/*
 * Histogram for an integer column: min and max come from the column statistics, and the non-null
 * Integer values are counted against each bucket Stage yields.
 */
package com.datastax.data.exploration.biz.stat.histogram;

import com.datastax.data.exploration.biz.datatable.column.IntegerColumn;

public class IntegerHistogram extends HistogramStat<IntegerColumn, Integer>{
    public IntegerHistogram(IntegerColumn column) {
        super(column);
        this.max = column.getStat().max();
        this.min = column.getStat().min();
        this.list = column.getNotNullValues();
    }

    /**
     * A value equal to a bucket's end goes to the next bucket, or stays in this one when it is the
     * last.
     */
    @Override
    int count(double start, double end, boolean last) {
        if (last) {
            return (int) list.stream().filter(v -> v.intValue() >= start && v.intValue() <= end).count();
        } else {
            return  (int) list.stream().filter(v -> v.intValue() >= start && v.intValue() < end).count();
        }
    }
}
