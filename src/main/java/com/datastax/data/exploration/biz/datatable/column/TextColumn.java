/*
 * Stores each non-blank string unchanged as its value, with no parse errors and no cached
 * statistics to flush.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

public class TextColumn extends DataColumn<String> {

    public TextColumn(String columnName) {
        super(columnName, DataType.TEXT);
    }

    @Override
    String transferValue(String str) {
        return str;
    }

    @Override
    void flush() {

    }
}
