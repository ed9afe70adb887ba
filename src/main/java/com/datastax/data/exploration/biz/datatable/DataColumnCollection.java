/*
 * Holds a table's columns in order and creates typed columns from a DataType. Lookups by name scan
 * the list and take the first exact match, since adding never checks for a duplicate name. Row
 * data lives inside each column, so this list only decides which columns exist and their
 * positions, which the index-based row accessors rely on.
 */
package com.datastax.data.exploration.biz.datatable;

import com.datastax.data.exploration.biz.datatable.column.BinomialColumn;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.datatable.column.DateColumn;
import com.datastax.data.exploration.biz.datatable.column.DateTimeColumn;
import com.datastax.data.exploration.biz.datatable.column.DecimalColumn;
import com.datastax.data.exploration.biz.datatable.column.IntegerColumn;
import com.datastax.data.exploration.biz.datatable.column.PolynomialColumn;
import com.datastax.data.exploration.biz.datatable.column.TextColumn;
import com.datastax.data.exploration.biz.datatable.column.TimeColumn;

import java.util.ArrayList;

public class DataColumnCollection extends ArrayList<DataColumn> {
    public DataColumnCollection() {
    }


    @Override
    public boolean add(DataColumn column) {
        return super.add(column);
    }

    /**
     * Picks the column class for the type; TEXT and any constant not listed fall to TextColumn,
     * and a null type throws NullPointerException at the switch.
     */
    public boolean add(String columnName, DataType type) {
        DataColumn column;
        switch (type) {
            case BINOMIAL:
                column = new BinomialColumn(columnName);
                break;
            case POLYNOMIAL:
                column = new PolynomialColumn(columnName);
                break;
            case DECIMAL:
                column = new DecimalColumn(columnName);
                break;
            case INT:
                column = new IntegerColumn(columnName);
                break;
            case DATE_TIME:
                column = new DateTimeColumn(columnName);
                break;
            case DATE:
                column = new DateColumn(columnName);
                break;
            case TIME:
                column = new TimeColumn(columnName);
                break;
            case TEXT:
            default:
                column = new TextColumn(columnName);
                break;
        }
        return add(column);
    }

    public DataColumn getColumn(String name) {
        if (name==null) {
            return null;
        }
        // Iterates over an array copy of the list and compares names with equals; a null name is
        // handled above, and an unknown name returns null.
        for (Object c : super.toArray()) {
            DataColumn column = (DataColumn) c;
            if (column.getColumnName().equals(name)) {
                return column;
            }
        }
        return null;
    }

    public boolean contains(String columnName) {
        for (Object c : super.toArray()) {
            DataColumn column = (DataColumn) c;
            if (column.getColumnName().equals(columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns an out-of-range index into a checked Exception, which DataRow and DataRowCollection
     * pass up to their callers.
     */
    DataColumn getColumn(int i) throws Exception {
        try {
            return super.get(i);
        }
        catch (Exception x) {
            throw new Exception("此索引处不存在列");
        }
    }

    private void remove(DataColumn value) {
        super.remove(value);
    }

    /**
     * Removes only the first column with that name, because the break stops the scan and a
     * duplicate name later in the list stays. The private remove matches by equals, which the
     * column classes do not override, so it removes that exact instance.
     */
    public void remove(String columnName) {
        for (Object c : super.toArray()) {
            DataColumn column = (DataColumn) c;
            if (column.getColumnName().equals(columnName)) {
                remove(column);
                break;
            }
        }
    }
}
