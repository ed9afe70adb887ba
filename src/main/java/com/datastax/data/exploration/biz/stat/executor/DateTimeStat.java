/*
 * Statistics for a date-time column: the earliest and latest values rendered with the column's
 * date-time pattern, the pattern itself, and histogram stages from DateTimeHistogram.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DateTimeColumn;
import com.datastax.data.exploration.biz.stat.histogram.DateTimeHistogram;

import java.text.SimpleDateFormat;

class DateTimeStat extends TimestampExecutor<DateTimeColumn> {

    DateTimeStat(DateTimeColumn column) {
        super(column);
        this.histogram = new DateTimeHistogram(column);
    }

    @Override
    public String format() {
        return DateTimeColumn.format.toPattern();
    }

    @Override
    void statOther() {
        // Formats through a clone of the shared static SimpleDateFormat, since that class carries
        // mutable state while formatting.
        info.setMax(((SimpleDateFormat) DateTimeColumn.format.clone()).format(column.max()));
        info.setMin(((SimpleDateFormat) DateTimeColumn.format.clone()).format(column.min()));
        info.setFormat(format());
        info.setData(histogram.stage());
    }
}
