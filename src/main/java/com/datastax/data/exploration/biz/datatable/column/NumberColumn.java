/*
 * Base of the integer and decimal columns, limiting their value type to a Number subclass.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

public abstract class NumberColumn<C extends Number> extends DataColumn<C> {
    NumberColumn(String columnName, DataType dataType) {
        super(columnName, dataType);
    }
}
