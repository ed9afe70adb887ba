/*
 * Statistics for a date column: the earliest and latest values formatted with the column's date
 * pattern, the pattern itself, and histogram stages from DateHistogram.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DateColumn;
import com.datastax.data.exploration.biz.stat.histogram.DateHistogram;

import java.text.SimpleDateFormat;

class DateStat extends TimestampExecutor<DateColumn> {

    DateStat(DateColumn column) {
        super(column);
        this.histogram = new DateHistogram(column);
    }

    @Override
    public String format() {
        return DateColumn.format.toPattern();
    }

    @Override
    void statOther() {
        // Formats through a clone of the shared static SimpleDateFormat, since that class carries
        // mutable state while formatting.
        info.setMax(((SimpleDateFormat) DateColumn.format.clone()).format(column.max()));
        info.setMin(((SimpleDateFormat) DateColumn.format.clone()).format(column.min()));
        info.setFormat(format());
        info.setData(histogram.stage());
    }
}
