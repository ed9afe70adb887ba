/*
 * Holds the settings of an aggregation operator as four plain strings, with getters, setters and a
 * toString. Nothing here parses or checks the values; any comma-separated lists stay as single
 * strings.
 */
package com.datastax.data.prepare.spark.dataset.params;

import java.io.Serializable;

/**
 * @Title: AggregateParam
 * @Description: 聚合算子参数
 */
@SuppressWarnings("all")
public class AggregateParam implements Serializable {
    /**
     * 选择列类型，名称，index
     */
    private String type;
    /**
     * 分组字段名字，多个时用，隔开
     */
    private String columns;
    /**
     * 聚合列类型，名称，index
     */
    private String funcType;
    /**
     * 展示的列名字，多个时用，隔开
     */
    private String funcColumns;

    /**
     * Leaves every field null, so the values must be filled through the setters.
     */
    public AggregateParam() {
    }

    /**
     * Stores all four values as given, with no null or format checks.
     */
    public AggregateParam(String type, String columns, String funcType, String funcColumns) {
        this.type = type;
        this.columns = columns;
        this.funcType = funcType;
        this.funcColumns = funcColumns;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getFuncType() {
        return funcType;
    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }

    public String getFuncColumns() {
        return funcColumns;
    }

    public void setFuncColumns(String funcColumns) {
        this.funcColumns = funcColumns;
    }

    @Override
    public String toString() {
        // Each value is printed inside quotes, so a null field shows as 'null', for example
        // type='null'.
        return "Aggregate{" +
                "type='" + type + '\'' +
                ", columns='" + columns + '\'' +
                ", funcType='" + funcType + '\'' +
                ", funcColumns='" + funcColumns + '\'' +
                '}';
    }
}
