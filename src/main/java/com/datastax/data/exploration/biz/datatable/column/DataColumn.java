/*
 * Base of all column types: it stores each cell as its raw string and as a value parsed by the
 * subclass, in two lists kept the same length and indexed by row. Strings that fail to parse are
 * collected under an error name, and flush lets subclasses drop cached statistics after every
 * write.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class DataColumn<E> {
    /**
     * 类型错误
     */
    public static String ERROR_TYPE="type";
    private String columnName;
    private DataType type;
    private List<String> data    = new ArrayList<>();
    private List<E>      values  = new ArrayList<>();
    /**
     * Maps an error name such as ERROR_TYPE to the raw strings that failed; a later setData on the
     * same row does not remove an entry.
     */
    private Map<String, List<String>> errors = new HashMap<>();

    public DataColumn(String columnName, DataType dataType) {
        this.columnName = columnName;
        this.type = dataType;
    }

    /**
     * 将字符串转化为列值
     */
    abstract E transferValue(String s);

    /**
     * 数据变更后调用，刷新缓存
     */
    abstract void flush();

    public E getValue(int i) {
       return values.get(i);
    }

    public void setData(int i, String str) {
        E value = null;
        // Null or blank strings skip parsing and store a null value, while the raw string is kept
        // as given.
        if (str != null && str.trim().length() != 0) {
            value = transferValue(str);
        }
        // An index below the size replaces that row; any larger index appends at the end, so
        // setData(5, s) on a column of size 3 writes index 3.
        if (data.size() > i) {
            data.set(i, str);
            values.set(i, value);
        } else {
            data.add(str);
            values.add(value);
        }
        flush();
    }

    public String getData(int i) {
       return data.get(i);
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }

    public int size() {
        return data.size();
    }

    /**
     * Counts null or blank raw strings, whereas valueNullSize also counts strings that failed to
     * parse: in an integer column holding "1", "" and "x" these give 1 and 2.
     */
    public int dataNullSize() {
        int i = 0;
        for (String str : data) {
            if (str == null || str.trim().isEmpty()) {
                i++;
            }
        }
        return i;
    }

    public int valueNullSize() {
        int i = 0;
        for (E value : values) {
            if (value == null) {
                i++;
            }
        }
        return i;
    }

    private List<String> getData() {
        return data;
    }

    private List<E> getValues() {
       return values;
    }

    public List<String> getError(String name) {
        return errors.get(name);
    }

    void addError(String errorName, String ex) {
        List<String> error = errors.get(errorName);
        if (error == null) {
            error = new ArrayList<>();
            errors.put(errorName, error);
        }
        error.add(ex);
    }

    public List<E> getNotNullValues() {
        return values.stream().filter(v -> v != null).collect(Collectors.toList());
    }
}
