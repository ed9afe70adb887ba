/*
 * Package-private base of the date, date-time and time columns, fixing their value type to Date.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.util.Date;

abstract class TimestampColumn extends DataColumn<Date> {
    TimestampColumn(String columnName, DataType dataType) {
        super(columnName, dataType);
    }
}
