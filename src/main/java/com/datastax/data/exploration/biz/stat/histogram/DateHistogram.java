/*
 * Builds a histogram of a date column by epoch milliseconds. The constructor fills the shared min,
 * max and value list from the column's non-null dates, and HistogramStat counts each range that
 * Stage cuts from them.
 */
package com.datastax.data.exploration.biz.stat.histogram;

import com.datastax.data.exploration.biz.datatable.column.DateColumn;

import java.util.Date;
import java.util.stream.Collectors;

public class DateHistogram extends HistogramStat<DateColumn, Long>{
    public DateHistogram(DateColumn column) {
        super(column);
        this.max = column.max().getTime();
        this.min = column.min().getTime();
        this.list = column.getNotNullValues().stream().map(Date::getTime).collect(Collectors.toList());
    }

    /**
     * A value equal to a bucket's end falls into the next bucket, except in the final bucket,
     * which keeps it so the maximum is counted.
     */
    @Override
    int count(double start, double end, boolean last) {
        if (last) {
            return (int) list.stream().filter(v -> v >= start && v <= end).count();
        } else {
            return (int) list.stream().filter(v -> v >= start && v < end).count();
        }
    }
}
