/*
 * Adds rows by writing one entry into every column of the owning table and wraps each new index in
 * a DataRow. It also groups rows by a column's value and extracts per-row tuples of several
 * columns' values. Adding relies on every column holding exactly size() entries, so that size() is
 * the new row's index in each.
 */
package com.datastax.data.exploration.biz.datatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRowCollection extends ArrayList<DataRow> {

    private DataTable table;

    DataRowCollection(DataTable table) {
        this.table = table;
    }

    /**
     * Writes the given values to the first columns and null to the rest, so every column grows by
     * one. For example, with two rows and three columns, {"a"} puts "a" at index 2 of column 0 and
     * null at index 2 of columns 1 and 2, and returns a row with index 2.
     */
    public DataRow add(String[] values) throws Exception {
        int count=table.getColumns().size();
        if (count < values.length) {
            throw new Exception("输入数组长度大于此表中的列数。");
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                table.getColumns().getColumn(i).setData(size(), values[i]);
            } else {
                table.getColumns().getColumn(i).setData(size(), null);
            }
        }
        for (int j = values.length ; j < count; j++) {
            table.getColumns().getColumn(j).setData(size(), null);
        }
        // size() is read before super.add, so it still equals the position the new row takes.
        DataRow row = new DataRow(table, size());
        super.add(row);
        return row;
    }

    public DataRow getRow(int i) throws Exception {
        try {
            return super.get(i);
        }
        catch (Exception x) {
            throw new Exception("此索引处不存在列");
        }
    }

    /**
     * 按列值将行聚合成列表
     */
    public Map<Object, List<DataRow>> aggList(String groupColumnName) {
        Map<Object, List<DataRow>> map = new HashMap<>();
        for (Object o : super.toArray()) {
            DataRow row = (DataRow)o;
            // Rows whose value is null, including blank or unparsable cells, are skipped. Keys
            // compare with the value type's equals, so in a decimal column 1.0 and 1.00 form
            // separate groups, and the HashMap gives no key order.
            Object key = row.getValue(groupColumnName);
            if (key!=null&&row!=null) {
                List<DataRow> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(key, list);
                }
                list.add(row);
            }
        }
        return map;
    }


    /**
     * 返回三个维度的数据
     */
    public List<Object[]> dataDimen3(String axisX, String axisY, String color) {
        List<Object[]> list = new ArrayList<>();

        for (Object o : super.toArray()) {
            DataRow row = (DataRow)o;
            // Null values are kept, so the list has one array per row in row order.
            Object[] obj = new Object[3];
            obj[0] = row.getValue(axisX);
            obj[1] = row.getValue(axisY);
            obj[2] = row.getValue(color);
            list.add(obj);
        }

        return list;
    }

    /**
     * 返回四个维度的数据
     */
    public List<Object[]> dataDimen4(String axisX, String axisY, String axisZ, String color) {
        List<Object[]> list = new ArrayList<>();

        for (Object o : super.toArray()) {
            DataRow row = (DataRow)o;
            Object[] obj = new Object[4];
            obj[0] = row.getValue(axisX);
            obj[1] = row.getValue(axisY);
            obj[2] = row.getValue(axisZ);
            obj[3] = row.getValue(color);
            list.add(obj);
        }

        return list;
    }
}
