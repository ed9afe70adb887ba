package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Parses values in year-month-day form; a string that fails is recorded as a type error and stored
 * as null.
 */
public class DateColumn extends TimestampColumn {

    /**
     * This pattern is static and shared by every DateColumn instance; each parse or format works
     * on a copy, since a SimpleDateFormat is not safe for concurrent use.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    public DateColumn(String columnName) {
        super(columnName, DataType.DATE);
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
     * Latest non-null date, or null when the column has no parsed values.
     */
    public Date max() {
        return getNotNullValues().stream().max(Comparator.comparingLong(Date::getTime)).orElse(null);
    }

    public Date min() {
        return getNotNullValues().stream().min(Comparator.comparingLong(Date::getTime)).orElse(null);
    }
}
