/*
 * A column of time-of-day values parsed with the pattern HH:mm. Strings that fail to parse are
 * recorded as type errors and stored as null; max and min compare by milliseconds and return null
 * when nothing parsed.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class TimeColumn extends TimestampColumn{
    // Shared pattern; each parse or format works on a copy, since a SimpleDateFormat is not safe
    // for concurrent use.
    public static SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    public TimeColumn(String columnName) {
        super(columnName, DataType.TIME);
    }

    @Override
    Date transferValue(String str) {
        try {
            // Parsing reads from the start and ignores trailing text, so 10:30:45 is stored as
            // 10:30.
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

    public Date max() {
        return getNotNullValues().stream().max(Comparator.comparingLong(Date::getTime)).orElse(null);
    }

    public Date min() {
        return getNotNullValues().stream().min(Comparator.comparingLong(Date::getTime)).orElse(null);
    }
}
