/*
 * Lists the column types, each with a display name and the Java class its parsed values have.
 * getDataType maps a display name back to its constant by exact match and returns null for an
 * unknown or null name.
 */
package com.datastax.data.exploration.biz.datatable;

import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Nonnull;

public enum DataType {
    DATE_TIME("日期时间型", Date.class),
    DATE("日期型", Date.class),
    TIME("时间型", Date.class),
    DECIMAL("数值型", BigDecimal.class),
    INT("整型", Integer.class),
    BINOMIAL("二项式", String.class),
    POLYNOMIAL("多项式", String.class),
    TEXT("文本", String.class);

    private String name;
    private Class clazz;

    DataType(@Nonnull String name, @Nonnull Class clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public static DataType getDataType(String name) {
        for (DataType dataType : DataType.values()) {
            if (dataType.name.equals(name)) {
                return dataType;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public Class getClazz() {
        return clazz;
    }
}
