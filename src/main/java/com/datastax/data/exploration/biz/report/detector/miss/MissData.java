package com.datastax.data.exploration.biz.report.detector.miss;

/**
 * One finding of the missing-data detector: the column, its type name and its count of blank cells.
 */
public class MissData {
    private String columnName;
    private String typeName;
    private int count;

    public MissData(String columnName, String typeName, int count) {
        this.columnName = columnName;
        this.typeName = typeName;
        this.count = count;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getCount() {
        return count;
    }
}
