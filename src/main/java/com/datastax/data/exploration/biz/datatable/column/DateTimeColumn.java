/*
 * A column of date-time values parsed with the pattern yyyy-MM-dd HH:mm:ss. A string that fails to
 * parse is recorded as a type error and stored as null, and max and min order the parsed values by
 * epoch milliseconds.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateTimeColumn extends TimestampColumn{
    // Shared pattern; each parse or format works on a copy, since a SimpleDateFormat is not safe
    // for concurrent use.
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public DateTimeColumn(String columnName) {
        super(columnName, DataType.DATE_TIME);
    }

    @Override
    Date transferValue(String str) {
        try {
            return ((SimpleDateFormat) format.clone()).parse(str);
        }
        catch (Exception e) {
            addError(DataColumn.ERROR_TYPE,str);
        }
        return null;
    }

    @Override
    void flush() {

    }

    /**
     * Returns null when no cell parsed; flush is empty because no statistics are cached.
     */
    public Date max() {
        return getNotNullValues().stream().max(Comparator.comparingLong(Date::getTime)).orElse(null);
    }

    public Date min() {
        return getNotNullValues().stream().min(Comparator.comparingLong(Date::getTime)).orElse(null);
    }
}
