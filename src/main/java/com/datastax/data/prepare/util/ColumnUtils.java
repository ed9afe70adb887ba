/*
 * Picks columns from a Spark schema and keeps track of which columns have already been handed out,
 * alongside small helpers for type checks, rounding-mode lookup, file collection by suffix, regex
 * checks on rows and column indexing. selectFields is the entry point for selection: it narrows
 * the schema by a name list, a regular expression or a value type through filterFields, and packs
 * the result with trimTrailingNulls. mergeFields then drops columns whose names are already
 * recorded in a caller-owned array, which is written to and carries its state across calls.
 * roundingModeCode supplies the BigDecimal rounding constant used by the "rounding" UDF in
 * UdfRegistrar.
 */
package com.datastax.data.prepare.util;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.parquet.Strings;
import org.apache.spark.ml.linalg.VectorUDT;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnUtils {
    private static final Logger logger = LoggerFactory.getLogger(ColumnUtils.class);

    /**
     * Each selector string is checked in turn, and flag stays true only when none of the three
     * known selectors matched. In that case every schema field is returned, unless invertSelection
     * is set, which returns null. Any selection that ends empty also returns null, never an empty
     * array.
     */
    public static <T> StructField[] selectFields(Dataset<T> data, String attributeSelector, boolean invertSelection, String attribute, String regularExpression, String valueType) {
        //通过dataset获得struct
        StructField[] fields = data.schema().fields();
        boolean flag = true;
        // 获得attr中的数组，与结构stuct的数组相比较，并提取出符合情况的数组
        if ("Attribute Name".equals(attributeSelector)) {
            if (attribute != null && attribute.length() != 0) {
                // Blank entries are dropped, so " a; ;b " gives ["a","b"]; a list made only of
                // separators and spaces ends here with null.
                String[] temp = trimNonEmpty(attribute.split(";"));
                if (temp.length == 0) {
                    logger.info("Attribute Name 的属性为空");
                    return null;
                }
                fields = filterFields(fields, temp, invertSelection, 1);
                flag = false;
            } else {
                fields = null;
            }
        }
        if ("Regular Expression".equals(attributeSelector)) {
            if (regularExpression != null && !"".equals(regularExpression)) {
                Pattern pattern = Pattern.compile(regularExpression);
                // Sized to all fields; unmatched slots stay null and are cut off by
                // trimTrailingNulls, and no match at all selects nothing.
                StructField[] temp = new StructField[fields != null ? fields.length : 0];
                int position = 0;
                for (int i = 0; i < (fields != null ? fields.length : 0); i++) {
                    // A field is kept when the full-name match result differs from
                    // invertSelection, so a normal run keeps the names that match and an inverted
                    // run keeps the names that do not.
                    if (invertSelection != pattern.matcher(fields[i].name()).matches()) {
                        temp[position++] = fields[i];
                    }
                }
                fields = position == 0 ? null : temp;
            } else {
                fields = null;
            }
            flag = false;
        }
        if ("Value Type".equals(attributeSelector)) {
            DataType[] types = null;
            if ("numeric".equals(valueType)) {
                types = new DataType[]{DataTypes.IntegerType, DataTypes.ByteType, DataTypes.DoubleType, DataTypes.FloatType, DataTypes.LongType, DataTypes.ShortType};
            }
            if ("integer".equals(valueType)) {
                types = new DataType[]{DataTypes.ShortType, DataTypes.IntegerType, DataTypes.ByteType, DataTypes.LongType};

            }
            if ("date".equals(valueType)) {
                types = new DataType[]{DataTypes.DateType};
            }
            if ("timestamp".equals(valueType)) {
                types = new DataType[]{DataTypes.TimestampType};
            }
            // Any other valueType, including null, falls back to the string, interval and binary
            // types.
            if (types == null) {
                types = new DataType[]{DataTypes.StringType, DataTypes.CalendarIntervalType, DataTypes.BinaryType};
            }
            fields = filterFields(fields, types, invertSelection, 2);
            flag = false;
        }
        // Example: an unknown selector with invertSelection false returns all fields, while the
        // same call with invertSelection true returns null.
        if (!(flag & invertSelection) && fields != null) {
            return trimTrailingNulls(fields);
        } else {
            logger.info("None of Attributes is selected");
            return null;
        }
    }

    // 去掉尾行的情况
    private static StructField[] trimTrailingNulls(StructField[] fields) {
        // Walks back from the end to the last non-null slot. Both callers pass it only arrays
        // holding at least one non-null field, because empty selections are turned into null
        // before they get here.
        int position = fields.length - 1;
        while (fields[position] == null) {
            position--;
        }
        StructField[] temp = new StructField[position + 1];
        System.arraycopy(fields, 0, temp, 0, position + 1);
        return temp;
    }

    /**
     * Mode 1 compares names with equals and mode 2 compares data types by reference. sign marks
     * each field as 1 if it matched any entry in temp. Kept fields are packed at the front and the
     * rest of the array stays null. Example: fields a,b,c with temp {"b"} gives [b,null,null], or
     * [a,c,null] when inverted.
     */
    private static StructField[] filterFields(StructField[] fields, Object[] temp, boolean invertSelection, int type) {
        StructField[] result = new StructField[fields.length];
        int[] sign = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            for (Object aTemp : temp) {
                boolean flag = true;
                if (type == 1) {
                    flag = aTemp.equals(fields[i].name());
                }
                if (type == 2) {
                    flag = aTemp == fields[i].dataType();
                }
                if (flag) {
                    sign[i] = 1;
                    break;
                } else {
                    sign[i] = 0;
                }
            }
        }

        int expected = invertSelection ? 0 : 1;
        int position = 0;
        for (int i = 0; i < fields.length; i++) {
            if (sign[i] == expected) {
                result[position++] = fields[i];
            }
        }
        if (position == 0) {
            return null;
        } else {
            return result;
        }

    }

    /**
     * recordFields accumulates fields already handed out; its first null marks the end of the used
     * part. Returns the fields not yet recorded, or null when there are none, recordFields is full
     * or fields is null.
     */
    public static StructField[] mergeFields(StructField[] recordFields, StructField[] fields) {
        if (fields == null) {
            return null;
        }
        int position = 0;
        // Finds how much of recordFields is already used: the index of its first null, or its
        // length when it is full.
        while (true) {
            if (recordFields[position] == null) {
                break;
            }
            position++;
            if (position == recordFields.length) {
                break;
            }
        }
        // When nothing has been recorded yet, the non-null prefix of fields is copied into
        // recordFields and fields itself is returned, trailing nulls included.
        if (position == 0) {
            while (true) {
                if (fields[position] == null) {
                    break;
                }
                recordFields[position] = fields[position];
                position++;

                if (position == fields.length) {
                    break;
                }
            }
            return fields;
        } else {
            if (position == recordFields.length) {
                return null;
            }
            // Each new field is both returned and appended to recordFields, so a later call will
            // skip it.
            StructField[] temp = new StructField[fields.length];
            int z = 0;
            for (int i = 0; i < fields.length; i++) {
                boolean flag = false;
                if (fields[i] == null) {
                    continue;
                }
                for (int j = 0; j < position; j++) {
                    // Duplicates are detected by column name, since an earlier binning replaces
                    // the column with a new field of the same name.
                    if (recordFields[j] != null && fields[i].name().equals(recordFields[j].name())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    temp[z++] = fields[i];
                    recordFields[position++] = fields[i];
                }

            }
            return z == 0 ? null : trimTrailingNulls(temp);
        }
    }

    public static boolean isNumericField(StructField structField) {
        return structField.dataType() == DataTypes.IntegerType
                || structField.dataType() == DataTypes.ByteType
                || structField.dataType() == DataTypes.LongType
                || structField.dataType() == DataTypes.FloatType
                || structField.dataType() == DataTypes.DoubleType
                || structField.dataType() == DataTypes.ShortType;
    }

    public static boolean isDateField(StructField structField) {
        return structField.dataType() == DataTypes.DateType
                || structField.dataType() == DataTypes.TimestampType;
    }

    public static boolean isVectorField(StructField structField) {
        return structField.dataType() instanceof VectorUDT;
    }

    /**
     * Any string not listed, including "ROUND_FLOOR", gives ROUND_UP. A null string makes the
     * switch throw NullPointerException.
     */
    static int roundingModeCode(String roundingMode) {
        switch (roundingMode) {
            case "ROUND_UP":
                return BigDecimal.ROUND_UP;
            case "ROUND_DOWN":
                return BigDecimal.ROUND_DOWN;
            case "ROUND_CEILING":
                return BigDecimal.ROUND_CEILING;
            case "ROUND_HALF_UP":
                return BigDecimal.ROUND_HALF_UP;
            case "ROUND_HALF_DOWN":
                return BigDecimal.ROUND_HALF_DOWN;
            case "ROUND_HALF_EVEN":
                return BigDecimal.ROUND_HALF_EVEN;
            default:
                return BigDecimal.ROUND_UP;
        }
    }

    /**
     * Walks a directory tree recursively and appends matching files to fileList. A path that does
     * not exist is only logged, and a directory that cannot be listed adds nothing.
     */
    public static void collectFiles(File file, List<File> fileList, String... suffixs) {
        if (!file.exists()) {
            logger.info("file does not exists");
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File temp : files) {
                if (file.isDirectory()) {
                    collectFiles(temp, fileList, suffixs);
                } else if (matchesSuffix(file.getName(), suffixs)) {
                    fileList.add(file);
                }
            }
        } else if (matchesSuffix(file.getName(), suffixs)) {
            fileList.add(file);
        }
    }

    private static boolean matchesSuffix(String fileName, String[] suffixs) {
        // An empty suffix list accepts every file, and null or empty entries in a non-empty list
        // are skipped.
        if (suffixs.length == 0) {
            //后缀匹配都行
            return true;
        }
        boolean flag = false;
        for (String suffix : suffixs) {
            if (!Strings.isNullOrEmpty(suffix)) {
                if (fileName.endsWith(suffix)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Checks only the first column as a string; null or empty values are skipped, and an empty
     * rows array yields true. String.matches must match the whole value.
     */
    public static boolean allMatchRegex(Row[] rows, String regex) {
        boolean flag = true;
        for (Row row : rows) {
            if (!Strings.isNullOrEmpty(row.getString(0))) {
                if (!row.getString(0).matches(regex)) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    public static String[] trimNonEmpty(String[] cols) {
        List<String> list = new ArrayList<>();
        int i = 0;
        for (String s : cols) {
            String t = s.trim();
            if (!t.isEmpty()) {
                i++;
                list.add(t);
            }
        }
        return list.toArray(new String[i]);
    }

    /**
     * Records each column name with its position and data type, e.g. "age" at index 2 maps to {2,
     * IntegerType}. A name already in the map, whether from this array or from earlier use of the
     * same map, throws CodedException.
     */
    public static void indexColumns(StructField[] fields, Map<String, Object[]> map) {
        for (int i = 0; i < fields.length; i++) {
            if (map.containsKey(fields[i].name())) {
                throw new CodedException("数据集中的列名重复，想想都不太可能 ( *・ω・)✄╰ひ╯");
            }
            map.put(fields[i].name(), new Object[]{i, fields[i].dataType()});
        }
    }
}
