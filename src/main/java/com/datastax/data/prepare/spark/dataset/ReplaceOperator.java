/*
 * Reads a JSON parameter object into a list of ReplaceAttribute entries and rewrites the values in
 * the columns that those entries select. replace parses the entries: each entry has a column
 * selector and old/new value pairs, and in conditional mode it also has filter conditions.
 * applyReplacements groups the entries under each selected field and indexes the column names
 * through ColumnUtils.indexColumns. It then maps every row to a row of strings and rebuilds the
 * schema so that every column is a nullable string, whatever its input type was.
 */
package com.datastax.data.prepare.spark.dataset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.prepare.spark.dataset.params.FilterSection;
import com.datastax.data.prepare.spark.dataset.params.ReplaceAttribute;
import com.datastax.data.prepare.util.CodedException;
import com.datastax.data.prepare.util.ColumnUtils;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.parquet.Strings;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplaceOperator implements Operator{

    private static final Logger logger = LoggerFactory.getLogger(ReplaceOperator.class);

    /**
     * The empty-parameter check runs before the null-dataset check, so a null dataset is returned
     * as null on both paths.
     */
    @InsightComponent(name = "Replace", description = "替换数据集中的值")
    public static <T> Dataset<T> replace(@InsightComponentArg(externalInput = true, name = "数据集", description = "数据集") Dataset<T> data,
                                         @InsightComponentArg(name = "参数", description = "参数") JSONObject object) {
        // TODO  现在仅支持所有过程数据类型为String类型的replace操作

        if(object.isEmpty()) {
            logger.info("Replace组件参数为空, 返回原数据集");
            return data;
        }
        if (data == null) {
            logger.info("Replace组件中的数据集为空, 返回空");
            return null;
        }

        // Only "替换" (plain) and "条件替换" (conditional) are recognised below; any other value adds no
        // value pairs and no conditions to the entries.
        String replaceType = object.getString("selector");    // 替换|条件替换
        JSONArray array = object.getJSONArray("selectorValue");
        List<ReplaceAttribute> replaceAttributes = new ArrayList<>();
        for(int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ReplaceAttribute replaceAttribute = new ReplaceAttribute();
            // An unrecognised method leaves the attribute, regex and value type unset and records
            // only the selector string.
            String attributeSelector = obj.getString("method");    // attribute selector
            replaceAttribute.setAttributeSelector(attributeSelector);

            if("Attribute Name".equals(attributeSelector)) {
                replaceAttribute.setAttribute(obj.getString("methodValue"));
            }
            if("Regular Expression".equals(attributeSelector)) {
                // The regex and value-type texts are trimmed, but an attribute name is kept
                // exactly as given.
                replaceAttribute.setRegularExpression(obj.getString("methodValue").trim());
            }
            if("Value Type".equals(attributeSelector)) {
                replaceAttribute.setValueType(obj.getString("methodValue").trim());
            }

            if("替换".equals(replaceType)) {
                JSONArray valueReplaceAttributes = obj.getJSONArray("var1");
                for(int j = 0; j < valueReplaceAttributes.size(); j++) {
                    JSONObject valueReplaceAttribute = valueReplaceAttributes.getJSONObject(j);
                    // When var2 is true, oldValue is used below as a whole-cell regular
                    // expression.
                    boolean regex = valueReplaceAttribute.getBoolean("var2");
                    String oldValue = valueReplaceAttribute.getString("var3");
                    String newValue = valueReplaceAttribute.getString("var4");
                    // Only the new value must be non-empty; an empty or missing old value is
                    // allowed, and below it matches null cells.
                    if(newValue == null || newValue.length() == 0) {
                        throw new CodedException("Replace组件替换的某一新值为空");
                    }
                    replaceAttribute.addValueReplaceAttribute(regex, oldValue, newValue);
                }
            }
            if("条件替换".equals(replaceType)) {
                // Conditional mode shifts the keys: conditions are in var1, and value pairs are in
                // var2 with the flag in var3, the old value in var4 and the new value in var5.
                JSONArray filters = obj.getJSONArray("var1");
                for(int j = 0; j < filters.size(); j++) {
                    JSONObject filter = filters.getJSONObject(j);
                    FilterSection filterSection = new FilterSection();
                    String column = filter.getString("column").trim();
                    // A condition with a blank column is logged and dropped rather than rejected;
                    // expression and value are trimmed only for the conditions that are kept.
                    if (column.length() == 0) {
                        logger.info("Replace组件参数中条件的某一column为空, 相应的expression为： " +
                                filter.getString("expression") + "value为: " + filter.getString("value") + ", 跳过该行条件");
                        continue;
                    }
                    filterSection.setColumn(column);
                    filterSection.setExpression(filter.getString("expression").trim());
                    filterSection.setValue(filter.getString("value").trim());
                    replaceAttribute.addFilterSection(filterSection);
                }
                JSONArray valueReplaceAttributes = obj.getJSONArray("var2");
                for(int j = 0; j < valueReplaceAttributes.size(); j++) {
                    JSONObject valueReplaceAttribute = valueReplaceAttributes.getJSONObject(j);
                    boolean regex = valueReplaceAttribute.getBoolean("var3");
                    String oldValue = valueReplaceAttribute.getString("var4");
                    String newValue = valueReplaceAttribute.getString("var5");
                    if(newValue == null || newValue.length() == 0) {
                        throw new CodedException("Replace组件替换的某一新值为空");
                    }
                    replaceAttribute.addValueReplaceAttribute(regex, oldValue, newValue);
                }
            }
            replaceAttributes.add(replaceAttribute);
        }
        // Entry order is kept, and it matters, because a later matching pair overwrites what an
        // earlier one wrote for the same cell.
        return applyReplacements(data, replaceType, replaceAttributes);
    }

    /**
     * 执行替换操作
     * @param data  数据集
     * @param replaceAttributes 包含值替换和列过滤条件的列表
     */
    private static <T> Dataset<T> applyReplacements(Dataset<T> data,
                                                    String replaceType, List<ReplaceAttribute> replaceAttributes) {
        // Each selected field maps to every entry that picked it, in parameter order, so a column
        // chosen by two entries is processed by both in turn.
        Map<StructField, List<ReplaceAttribute>> map = new HashMap<>();
        StructField[] schema = data.schema().fields();

        for (ReplaceAttribute replaceAttribute : replaceAttributes) {
            StructField[] fields = ColumnUtils.selectFields(data,
                    replaceAttribute.getAttributeSelector(),                // 列名|正则表达式|值类型
                    replaceAttribute.isInvertSelection(),                     // true|false
                    replaceAttribute.getAttribute(),          // 列名
                    replaceAttribute.getRegularExpression(),  // 正则表达式
                    replaceAttribute.getValueType());         // 值类型
            // Only a null result is skipped here; an empty array simply adds nothing to the map.
            if(fields == null) {
                logger.info("Replace组件中选择列的结果为空,跳过该参数");
                continue;
            }
            for (StructField field: fields) {
                if (map.containsKey(field)) {
                    List<ReplaceAttribute> l = map.get(field);
                    l.add(replaceAttribute);
                } else {
                    List<ReplaceAttribute> l = new ArrayList<>();
                    l.add(replaceAttribute);
                    map.put(field, l);
                }
            }
        }

        Map<String, Object[]> totalSchema = new HashMap<>();
        ColumnUtils.indexColumns(schema, totalSchema);

        JavaRDD<Row> javaRDD = data.toDF().javaRDD().map(new Function<Row, Row>() {

            public Row mapRow(Row row) throws Exception {
                // The output row has the same width as the input row; every value is turned into a
                // string or left null.
                String[] strings = new String[row.length()];
                for (int i = 0; i < row.length(); i++) {
                    // 如果不需要替换, 只需要把原始行赋值返回
                    boolean flag = false;
                    // Columns are looked up by reference against the map's keys, scanning all keys
                    // for each cell.
                    for (StructField field : map.keySet()) {
                        if (schema[i] == field) {
                            flag = true;
                            break;
                        }
                    }
                    // 需要做列替换
                    if (flag) {
                        // (可能需要修改值的)列对应的所有替换操作
                        outer:
                        for (ReplaceAttribute replaceAttribute : map.get(schema[i])) {
                            // Each pair is matched against the original cell, not the value an
                            // earlier pair wrote, so replacements never chain: with pairs a→b then
                            // b→c, a cell "a" becomes "b" and stays "b".
                            for (ReplaceAttribute.ValueReplacement valueReplacement : replaceAttribute.getValueReplaceAttributes()) {
                                // 条件替换需要检查当前行是否满足所有条件
                                if ("条件替换".equals(replaceType)) {
                                    // The conditions are re-evaluated for every pair of the entry,
                                    // always against the same row, so all pairs of an entry see
                                    // the same outcome.
                                    for (FilterSection filterSection : replaceAttribute.getFilterSections()) {
                                        // A column the data lacks gets index -1; it is logged and
                                        // the condition is ignored, so it does not block the
                                        // replacement.
                                        Object[] column = totalSchema.get(filterSection.getColumn());
                                        int columnIndex = column == null ? -1 : Integer.parseInt(column[0].toString());
                                        if (columnIndex == -1) {
                                            logger.info("条件中的" + filterSection.getColumn() + "列不存在");
                                            continue;
                                        }
                                        // 有一个条件不满足当前行, 就不需要替换该行对应的值, 返回原值
                                        // unless an earlier entry replaced it; the next entry is
                                        // tried with its own conditions.
                                        if (!FilterOperator.matchesFilter(row.get(columnIndex), schema[columnIndex], filterSection)) {
                                            if (strings[i] == null) {
                                                strings[i] = row.get(i) == null? null : row.get(i).toString();
                                            }
                                            // A failed condition abandons the rest of this entry's
                                            // pairs and moves on to the next entry selecting this
                                            // column.
                                            continue outer;
                                        }
                                    }
                                }
                                // 满足所有条件返回替换值, 看行原值与replace oldValue是否相等，相等的话就返回新值，不相等就返回原值
                                String cellValue = row.get(i) == null? null : row.get(i).toString();
                                // && binds before ||, so "*" replaces every cell, null included. A
                                // null cell with a null or empty old value is also replaced. For a
                                // non-null old value, a null cell matches nothing, and a null old
                                // value matches no non-null cell.
                                if (cellValue == null && Strings.isNullOrEmpty(valueReplacement.getOldValue()) || "*".equals(valueReplacement.getOldValue())) {
                                    strings[i] = valueReplacement.getNewValue();
                                } else if(cellValue == null) {
                                    // A null cell that no pair matched leaves strings[i] as it is,
                                    // so the output cell stays null unless an earlier pair filled
                                    // it.
                                    continue;
                                } else {
                                    // A pair that does not match keeps what an earlier pair wrote
                                    // and only fills in the original value.
                                    // 正则替换
                                    if (valueReplacement.isRegex()) {
                                        // String.matches needs the whole cell to match, and the
                                        // whole cell is replaced: pattern "a.*" turns "abc" into
                                        // the new value, while pattern "b" leaves "abc" unchanged.
                                        if(valueReplacement.getOldValue() != null && cellValue.matches(valueReplacement.getOldValue())) {
                                            strings[i] = valueReplacement.getNewValue();
                                        } else if (strings[i] == null) {
                                            strings[i] = cellValue;
                                        }
                                    } else {
                                        // Plain mode compares exact, case-sensitive text; "ABC"
                                        // does not match an old value of "abc".
                                        if(cellValue.equals(valueReplacement.getOldValue())) {
                                            strings[i] = valueReplacement.getNewValue();
                                        } else if (strings[i] == null) {
                                            strings[i] = cellValue;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Columns that no entry selected are copied through as their toString
                        // form, so a number 5 becomes "5".
                        strings[i] = row.get(i) == null? null : row.get(i).toString();
                    }
                }
                // The String array is passed as the varargs, giving one string field per column.
                return RowFactory.create(strings);
            }

            @Override
            public Row call(Row row) throws Exception {
                return this.mapRow(row);
            }
        });
        // 创建新的 StructType
        StructType structType = new StructType();
        // Keeps the original column names and order, but declares every column as a nullable
        // string to match the rows built above.
        for (StructField field : schema) {
            structType = structType.add(field.name(), DataTypes.StringType, true);
        }
        // The new frame is built with the shared session from SparkContextBuilder; the cast
        // returns it under the caller's type parameter.
        return (Dataset<T>) SparkContextBuilder.getSession().createDataFrame(javaRDD, structType);
    }
}
