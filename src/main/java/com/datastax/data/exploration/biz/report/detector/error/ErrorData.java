package com.datastax.data.exploration.biz.report.detector.error;

/**
 * One finding of the error detector: the column, its type name, what is wrong and how often.
 */
public class ErrorData {
    private String columnName;
    private String typeName;
    private String message;
    private int count;

    public ErrorData(String columnName, String typeName, String message, int count) {
        this.columnName = columnName;
        this.typeName = typeName;
        this.message = message;
        this.count = count;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }
}
