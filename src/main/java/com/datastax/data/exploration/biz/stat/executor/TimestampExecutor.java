/*
 * Base for the date, date-time and time executors. It holds a histogram over Long values, which
 * subclasses set in their constructors, and requires each subclass to supply a display pattern
 * through format().
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.stat.histogram.HistogramStat;

public abstract class TimestampExecutor<C extends DataColumn> extends StatExecutor<C> {


    HistogramStat<C, Long> histogram;

    TimestampExecutor(C column) {
        super(column);
    }

    public abstract String format();

    public HistogramStat<C, Long> getHistogram() {
        return histogram;
    }
}
