/*
 * Counts a date-time column by epoch milliseconds. Min, max and the value list come from the
 * column's non-null values, and each bucket Stage cuts from that range is counted over the list.
 */
package com.datastax.data.exploration.biz.stat.histogram;

import com.datastax.data.exploration.biz.datatable.column.DateTimeColumn;

import java.util.Date;
import java.util.stream.Collectors;

public class DateTimeHistogram extends HistogramStat<DateTimeColumn, Long>{
    public DateTimeHistogram(DateTimeColumn column) {
        super(column);
        this.max = column.max().getTime();
        this.min = column.min().getTime();
        this.list = column.getNotNullValues().stream().map(Date::getTime).collect(Collectors.toList());
    }

    /**
     * Each start is inclusive and each end exclusive, except in the final bucket, which also takes
     * values equal to its end so the maximum is counted once.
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
