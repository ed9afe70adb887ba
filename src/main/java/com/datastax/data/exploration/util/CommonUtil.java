/*
 * Stateless static helpers. They find column names in a header array, map date and time data types
 * to SimpleDateFormat patterns, and check whether a cell's text parses as an inferred type.
 * matchType creates a new SimpleDateFormat on each call rather than sharing one.
 */
package com.datastax.data.exploration.util;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.text.SimpleDateFormat;

/**
 * description: 通用工具类
 */
public class CommonUtil {

    /**
     * 获取查找数据在数组中的下标
     *
     * @param data
     * @param searchData
     * @return
     */
    public static int columnIndex(String[] data, String searchData) {
        // Scans in order and returns the first matching position, or -1 when absent; searching "a"
        // in {"a","b","a"} gives 0. A null searchData throws NullPointerException, while null
        // entries in data simply don't match.
        int index = -1;
        for (int i = 0; i < data.length; i++) {
            if (searchData.equals(data[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取查找数据在数组中的下标
     *
     * @param data
     * @param searchData
     * @return
     */
    public static int[] columnIndex(String[] data, String[] searchData) {
        // Each search name gets its own first-match index, or -1, in search order; {"b","x"}
        // searched in {"a","b"} gives {1,-1}. A null entry in data throws NullPointerException
        // once the scan reaches it.
        int[] indexes = new int[searchData.length];
        for (int i = 0; i < searchData.length; i++) {
            indexes[i] = -1;
            for (int j = 0; j < data.length; j++) {
                if (data[j].equals(searchData[i])) {
                    indexes[i] = j;
                    break;
                }
            }
        }
        return indexes;
    }

    /**
     * 获取参照时间数据类型的格式
     *
     * @param type
     * @return
     */
    public static String getFormat(DataType type) {
        String format;
        // A null type throws NullPointerException at the switch. Types other than DATE_TIME, DATE
        // and TIME get an empty pattern.
        switch (type) {
            case DATE_TIME:
                format = "yyyy-MM-dd HH:mm:ss";
                break;
            case DATE:
                format = "yyyy-MM-dd";
                break;
            case TIME:
                format = "HH:mm";
                break;
            default:
                format = "";
        }
        return format;
    }

    /**
     * 判断字符串与类型是否匹配
     *
     * @param col  列数据
     * @param type 推断的类型
     * @return
     */
    public static boolean matchType(String col, String type) {
        // Starts true, so a type naming none of the five checked kinds, including null, always
        // matches. A failed parse sets false, and a null col fails every parse.
        // SimpleDateFormat.parse ignores text after a valid leading date. DECIMAL accepts whatever
        // Double.parseDouble does, such as "1e3" or "NaN". INT rejects values outside the int
        // range, such as "3000000000".
        boolean matchFlag = true;
        // 判断是否是时间类型
        if (DataType.DATE_TIME.getName().equals(type)) {
            try {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(col);
            } catch (Exception e) {
                matchFlag = false;
            }
        }
        if (DataType.DATE.getName().equals(type)) {
            try {
                new SimpleDateFormat("yyyy-MM-dd").parse(col);
            } catch (Exception e) {
                matchFlag = false;
            }
        }
        if (DataType.TIME.getName().equals(type)) {
            try {
                new SimpleDateFormat("HH:mm").parse(col);
            } catch (Exception e) {
                matchFlag = false;
            }
        }
        // 判断是否是小数
        if (DataType.DECIMAL.getName().equals(type)) {
            try {
                Double.parseDouble(col);
            } catch (Exception e) {
                matchFlag = false;
            }
        }
        // 判断是否是整数
        if (DataType.INT.getName().equals(type)) {
            try {
                Integer.parseInt(col);
            } catch (Exception e) {
                matchFlag = false;
            }
        }
        return matchFlag;
    }

}
