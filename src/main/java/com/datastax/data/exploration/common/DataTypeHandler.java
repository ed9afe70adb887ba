/*
 * Sorts a table's columns into lists of names by DataType, keeping the table's column order.
 * Numeric means INT and DECIMAL, continuous adds DATE_TIME, DATE and TIME, discrete means BINOMIAL
 * and POLYNOMIAL, and noText covers every type except TEXT. The pair methods return two of these
 * lists together: first the continuous or numeric names, then the discrete ones.
 */
package com.datastax.data.exploration.common;

import com.datastax.data.exploration.biz.datatable.DataTable;
import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.data.exploration.biz.datatable.column.DataColumn;

import java.util.List;
import java.util.stream.Collectors;

import org.javatuples.Pair;

public class DataTypeHandler {

    public static Pair<List<String>, List<String>> continuousDiscrete(DataTable table) {
        return new Pair<>(continuous(table), discrete(table));
    }

    public static Pair<List<String>, List<String>> numericDiscrete(DataTable table) {
        return new Pair<>(numeric(table), discrete(table));
    }

    private static List<String> numeric(DataTable table) {
        return table.getColumns().stream().filter(column -> (DataType.INT.equals(column.getType()) || DataType.DECIMAL.equals(column.getType())))
                .map(DataColumn::getColumnName)
                .collect(Collectors.toList());
    }

    /**
     * A column whose type is neither continuous nor discrete, such as TEXT, appears in neither
     * list of continuousDiscrete.
     */
    public static List<String> continuous(DataTable table) {
        return table.getColumns().stream().filter(column -> (DataType.INT.equals(column.getType())
                || DataType.DECIMAL.equals(column.getType())
                || DataType.DATE_TIME.equals(column.getType())
                || DataType.DATE.equals(column.getType())
                || DataType.TIME.equals(column.getType())) )
                .map(DataColumn::getColumnName)
                .collect(Collectors.toList());
    }

    public static List<String> discrete(DataTable table){
        return table.getColumns().stream().filter(column -> (DataType.BINOMIAL.equals(column.getType()) || DataType.POLYNOMIAL.equals(column.getType())) )
                .map(DataColumn::getColumnName)
                .collect(Collectors.toList());
    }

    public static List<String> noText(DataTable table) {
       return table.getColumns().stream().filter(column -> !DataType.TEXT.equals(column.getType()))
                .map(DataColumn::getColumnName)
                .collect(Collectors.toList());
    }

    /**
     * Works on a type name string rather than a column; it is true only for the names of
     * DATE_TIME, DATE and TIME, and a null name gives false.
     */
    public static boolean isDateTypeName(String name) {
        return (DataType.DATE_TIME.getName().equals(name)
                || DataType.DATE.getName().equals(name)
                || DataType.TIME.getName().equals(name));
    }

    /**
     * Selects the same two types as numeric, so both return the same list for a given table.
     */
    public static List<String> getNumericType(DataTable table) {
        return table.getColumns().stream().filter(column -> DataType.DECIMAL.equals(column.getType()) || DataType.INT.equals(column.getType()))
                .map(DataColumn::getColumnName)
                .collect(Collectors.toList());
    }

}
