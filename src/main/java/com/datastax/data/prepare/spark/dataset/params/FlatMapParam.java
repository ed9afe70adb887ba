/*
 * Holds the settings for splitting one column into slices: the source column, the split pattern,
 * the number of slices and the name for the new columns. There are getters, setters and a
 * toString, and no checks on any value.
 */
package com.datastax.data.prepare.spark.dataset.params;

import java.io.Serializable;

/**
 * @Title: FlatMapParam
 */
@SuppressWarnings("all")
public class FlatMapParam implements Serializable {

    /**
     * 切分的列名称
     */
    private String column;
    /**
     * 切分的规则
     */
    private String pattern;
    /**
     * 切分的片数
     */
    private int sliceNum;
    /**
     * 切分的新列名称
     */
    private String sliceColumnName;

    /**
     * sliceNum is not range-checked, so zero or negative values are stored unchanged.
     */
    public FlatMapParam(String column, String pattern, int sliceNum, String sliceColumnName) {
        this.column = column;
        this.pattern = pattern;
        this.sliceNum = sliceNum;
        this.sliceColumnName = sliceColumnName;
    }

    /**
     * Leaves the strings null and sliceNum at 0.
     */
    public FlatMapParam() {
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getSliceNum() {
        return sliceNum;
    }

    public void setSliceNum(int sliceNum) {
        this.sliceNum = sliceNum;
    }

    public String getSliceColumnName() {
        return sliceColumnName;
    }

    public void setSliceColumnName(String sliceColumnName) {
        this.sliceColumnName = sliceColumnName;
    }

    @Override
    public String toString() {
        // sliceNum is printed without quotes because it is an int, for example sliceNum=3.
        return "FlatMapParam{" +
                "column='" + column + '\'' +
                ", pattern='" + pattern + '\'' +
                ", sliceNum=" + sliceNum +
                ", sliceColumnName='" + sliceColumnName + '\'' +
                '}';
    }
}
