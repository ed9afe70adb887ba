/*
 * Statistics for a time-of-day column: the extremes printed with the column's time pattern, the
 * pattern itself, and TimeHistogram stages.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.TimeColumn;
import com.datastax.data.exploration.biz.stat.histogram.TimeHistogram;

import java.text.SimpleDateFormat;

class TimeStat extends TimestampExecutor<TimeColumn> {

    TimeStat(TimeColumn column) {
        super(column);
        this.histogram = new TimeHistogram(column);
    }

    @Override
    public String format() {
        return TimeColumn.format.toPattern();
    }

    @Override
    void statOther() {
        // Formats through a clone of the shared static SimpleDateFormat, since that class carries
        // mutable state while formatting.
        info.setMax(((SimpleDateFormat) TimeColumn.format.clone()).format(column.max()));
        info.setMin(((SimpleDateFormat) TimeColumn.format.clone()).format(column.min()));
        info.setFormat(format());
        info.setData(histogram.stage());
    }
}
