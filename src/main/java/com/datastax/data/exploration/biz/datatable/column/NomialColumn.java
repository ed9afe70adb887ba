/*
 * Base for category columns whose values are the raw strings themselves, so no cell fails to
 * parse; it counts and lists the distinct non-null values.
 */
package com.datastax.data.exploration.biz.datatable.column;

import com.datastax.data.exploration.biz.datatable.DataType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 名义列
 */
public abstract class NomialColumn extends DataColumn<String> {

    NomialColumn(String columnName, DataType dataType) {
        super(columnName, dataType);
    }

    @Override
    String transferValue(String str) {
        return str;
    }

    @Override
    void flush() {

    }

    /**
     * 聚合计数
     * @return 每个值出现的次数
     */
    public Map<String, Long> aggCount() {
        // Blank cells were stored as null and are left out: values a, b, a and blank give {a=2,
        // b=1}.
        return getNotNullValues().stream().collect(Collectors.groupingBy(s -> s, Collectors.counting()));
    }

    /**
     * 唯一值
     * @return 排序后的唯一值
     */
    public List<String> distinct() {
        return getNotNullValues().stream().distinct().sorted().collect(Collectors.toList());
    }
}
