/*
 * Bundles a named table's columns and rows. The row collection is built with a back-reference to
 * this table, so rows read whatever collection setColumns last installed.
 */
package com.datastax.data.exploration.biz.datatable;

public class DataTable {
    private DataColumnCollection columns = new DataColumnCollection();
    private DataRowCollection rows = new DataRowCollection(this);
    private String tableName;
    public DataColumnCollection getColumns() {
        return columns;
    }
    public void setColumns(DataColumnCollection columns) {
        this.columns = columns;
    }

    public DataRowCollection getRows() {
        return rows;
    }

    public void setRows(DataRowCollection rows) {
        this.rows = rows;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
