package com.datastax.data.exploration.biz.stat.histogram;

import com.datastax.data.exploration.biz.datatable.column.TimeColumn;

import java.util.Date;
import java.util.stream.Collectors;

/**
 * Same scheme as the date histogram, applied to time values as epoch milliseconds.
 */
public class TimeHistogram extends HistogramStat<TimeColumn, Long>{
    public TimeHistogram(TimeColumn column) {
        super(column);
        this.max = column.max().getTime();
        this.min = column.min().getTime();
        this.list = column.getNotNullValues().stream().map(Date::getTime).collect(Collectors.toList());
    }

    @Override
    int count(double start, double end, boolean last) {
        // The last bin includes its end so the maximum time value is counted.
        if (last) {
            return (int) list.stream().filter(v -> v >= start && v <= end).count();
        } else {
            return (int) list.stream().filter(v -> v >= start && v < end).count();
        }
    }
}
