/*
 * Chooses the statistics executor for a column from its declared type, so one call gives the right
 * mix of numeric, time, category or plain report fields.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.BinomialColumn;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.datatable.column.DateColumn;
import com.datastax.data.exploration.biz.datatable.column.DateTimeColumn;
import com.datastax.data.exploration.biz.datatable.column.DecimalColumn;
import com.datastax.data.exploration.biz.datatable.column.IntegerColumn;
import com.datastax.data.exploration.biz.datatable.column.PolynomialColumn;
import com.datastax.data.exploration.biz.datatable.column.TextColumn;
import com.datastax.data.exploration.biz.datatable.column.TimeColumn;

public class StatExecutorFactory {

    public static StatExecutor createStatExecutor(DataColumn column) {
        // Each branch casts to the column class matching the type, so a column whose getType()
        // disagrees with its class fails with ClassCastException, and a null type throws
        // NullPointerException from the switch.
        switch (column.getType()) {
            case DATE_TIME:
                return new DateTimeStat((DateTimeColumn) column);
            case DATE:
                return new DateStat((DateColumn) column);
            case TIME:
                return new TimeStat((TimeColumn) column);
            case INT:
                return new IntegerStat((IntegerColumn) column);
            case DECIMAL:
                return new DecimalStat((DecimalColumn) column);
            case BINOMIAL:
                return new BinomialStat((BinomialColumn) column);
            case POLYNOMIAL:
                return new PolynomialStat((PolynomialColumn) column);
            case TEXT:
                return new TextStat((TextColumn) column);
            // Any type not listed gets only the common name, type and missing figures.
            default:
                return new DefaultStat(column);
        }
    }
}
