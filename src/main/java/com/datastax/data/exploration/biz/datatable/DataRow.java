/*
 * A row is a view holding only its table and index: every read or write goes through the table's
 * current columns to the entry at that index.
 */
package com.datastax.data.exploration.biz.datatable;

public class DataRow {
    private DataTable table;
    private int index;

    DataRow(DataTable table, int index) {
        this.table = table;
        this.index = index;
    }

    public String getData(int i) throws Exception {
        return table.getColumns().getColumn(i).getData(index);
    }

    public void setData(int i, String value) throws Exception {
        table.getColumns().getColumn(i).setData(index, value);
    }

    /**
     * An unknown name makes getColumn return null, so name-based access throws
     * NullPointerException, while index-based access throws the checked Exception.
     */
    public String getData(String columnName) {
        return table.getColumns().getColumn(columnName).getData(index);
    }

    public void setData(String columnName, String value) {
        table.getColumns().getColumn(columnName).setData(index, value);
    }

    public Object getValue(String columnName) {
       return table.getColumns().getColumn(columnName).getValue(index);
    }
}
