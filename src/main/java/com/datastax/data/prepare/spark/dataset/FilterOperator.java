/*
 * Filters a Spark Dataset row by row against column conditions read from a JSONArray. filter turns
 * each JSON entry into a FilterSection holding a column name, an expression keyword and a value
 * string. applyFilterSections then resolves each column to its schema position and runs a
 * FilterFunction that keeps a row only when no resolvable condition fails. matchesFilter picks a
 * helper by keyword, and the helpers share one value syntax: parts joined by && must all hold,
 * parts joined by || need only one, and each part is wrapped in one delimiter character on each
 * side. Range checks go through isInRangeFilter and inRange, which handle numeric, date and
 * timestamp columns.
 */
package com.datastax.data.prepare.spark.dataset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.prepare.spark.dataset.params.FilterSection;
import com.datastax.data.prepare.util.CodedException;
import com.datastax.data.prepare.util.ColumnUtils;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.Operator;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.spark.api.java.function.FilterFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterOperator implements Operator {
    private static final Logger logger = LoggerFactory.getLogger(FilterOperator.class);
    @InsightComponent(
            name = "Filter",
            description = "过滤数据集"
    )
    public static <T> Dataset<T> filter(@InsightComponentArg(
            externalInput = true,
            name = "数据集",
            description = "数据集")
            Dataset<T> ds,
                                        @InsightComponentArg(
                                                name = "参数",
                                                description = "Filter组件参数")
                                        JSONArray params) {
        // Params are checked before ds, so an empty parameter array returns the input even when it
        // is null.
        if (params.isEmpty()) {
            logger.info("Filter组件的参数为空,返回原数据集");
            return ds;
        }
        if (ds == null) {
            logger.info("Filter组件参数中的数据集为空，返回null");
            return null;
        }

        List<FilterSection> filterSections = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            JSONObject jsonObject = params.getJSONObject(i);
            FilterSection section = new FilterSection();

            // selector holds the column name, selectorValue the expression keyword and method the
            // value to compare against; a blank column skips just that entry.
            String trim = jsonObject.getString("selector").trim();
            if (trim.length() == 0) {
                logger.info("Filter组件参数中的column为空, 相应的expression为： " + jsonObject.getString("selectorValue") + "value为: " + jsonObject.getString("method") + ", 跳过该行条件");
                continue;
            }
            section.setColumn(trim);

            section.setExpression(jsonObject.getString("selectorValue").trim());
            String method = jsonObject.getString("method").trim();
            // The sequence %5c becomes a backslash, so a value sent as %5cd+ reaches the regex
            // helper as \d+.
            String value = method.replace("%5c", "\\");
            section.setValue(value);
            filterSections.add(section);
        }
        // If every entry had a blank column, no conditions remain and the Dataset is returned
        // unfiltered.
        if (filterSections.isEmpty()) {
            logger.info("FilterOperator--参数为空，返回原数据集");
            return ds;
        }
        return applyFilterSections(ds, filterSections);
    }

    /**
     * 过滤数据集
     *
     * @param ds
     * @param filterSections 参数集
     * @return
     */
    protected static <T> Dataset<T> applyFilterSections(Dataset<T> ds, List<FilterSection> filterSections) {
        // sectionIndex[i] is the schema position of section i's column, found by exact name match,
        // or -1 when the column is absent.
        int[] sectionIndex = new int[filterSections.size()];

        StructField[] fields = ds.schema().fields();//列名集
        for (int i = 0; i < filterSections.size(); i++) {//给参数集中的列名集根据数据集中的列名集，赋位置上的值，不匹配的值为-1
            sectionIndex[i] = -1;
            for (int j = 0; j < fields.length; j++) {
                if (filterSections.get(i).getColumn().equals(fields[j].name())) {
                    sectionIndex[i] = j;
                    break;
                }
            }
            // Unknown columns are only logged; keepRow later skips them, so such a condition never
            // removes a row.
            if (sectionIndex[i] == -1) {
                logger.info("FilterOperator--" + filterSections.get(i).getColumn() + "列不存在");
            }
        }

        // toDF gives positional Row access; sectionIndex, fields and filterSections are captured
        // by the function and read for every row.
        Dataset<Row> dsResult = ds.toDF().filter(new FilterFunction<Row>() {
            @Override
            public boolean call(Row o) throws Exception {
                return keepRow(o);
            }

            public boolean keepRow(Row row) throws Exception {
                boolean result = true;
                // Conditions are ANDed: the first failing one rejects the row, and a row passes
                // when none fails.
                for (int i = 0; i < sectionIndex.length; i++) {
                    if (sectionIndex[i] == -1) {
                        continue;
                    }
                    if (!matchesFilter(row.get(sectionIndex[i]), fields[sectionIndex[i]], filterSections.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        });
        return (Dataset<T>) dsResult;
    }

    /***
     * 判断字段是否符合过滤条件
     * @param value
     * @param structField
     * @param filterSection
     * @return
     */
    protected static boolean matchesFilter(Object value, StructField structField, FilterSection filterSection) {
        boolean valueIsNull = value == null;
        boolean filterValueIsEmpty = filterSection.getValue() == null || filterSection.getValue().length() == 0;
        // With a null cell or an empty value, only is missing and is not missing can return true;
        // every other keyword falls through to false, so a null cell under equals, for example,
        // drops the row.
        if (valueIsNull || filterValueIsEmpty) {
            if ("is missing".equals(filterSection.getExpression())) {
                return valueIsNull;
            } else if ("is not missing".equals(filterSection.getExpression())) {
                return !valueIsNull;
            } else if (filterValueIsEmpty){
                logger.info("FilterOperator--"+ structField.name() + "列, expression为" + filterSection.getExpression() + "的value参数为空");
            }
        } else {
            //根据所需条件返回是否过滤
            if ("equals".equals(filterSection.getExpression())) {
                return equalsFilter(value, filterSection);
            } else if ("does not equals".equals(filterSection.getExpression())) {
                return !equalsFilter(value, filterSection);
            } else if ("is in".equals(filterSection.getExpression())) {
                return isInRangeFilter(value, structField, filterSection);
            } else if ("is not in".equals(filterSection.getExpression())) {
                return !isInRangeFilter(value, structField, filterSection);
            } else if ("contains".equals(filterSection.getExpression()) && structField.dataType() == DataTypes.StringType) {
                return containsFilter(value, filterSection);
            } else if ("does not contains".equals(filterSection.getExpression()) && structField.dataType() == DataTypes.StringType) {
                return !containsFilter(value, filterSection);
            } else if ("start with".equals(filterSection.getExpression()) && structField.dataType() == DataTypes.StringType) {
                return startsWithFilter(value, filterSection);
            } else if ("end with".equals(filterSection.getExpression()) && structField.dataType() == DataTypes.StringType) {
                return endsWithFilter(value, filterSection);
            } else if ("matches".equals(filterSection.getExpression()) && structField.dataType() == DataTypes.StringType) {
                return matchesRegexFilter(value, filterSection);
            }
        }
        // Unknown keywords also end here and reject the row.
        return false;
    }

    /***
     * 判断参数值和字段值是否相等
     * @param value 字段值
     * @param filterSection 参数集
     * @return 是否满足条件并过滤
     */
    private static boolean equalsFilter(Object value, FilterSection filterSection) {
        String filterValue = filterSection.getValue();
        // && is checked first, so a value containing both separators is split on && only and any
        // || stays inside a part.
        if (filterValue.contains("&&")) {//拥有“&&”--and
            String[] equalValues = filterValue.split("&&");
            for (String equalValue : equalValues) {
                equalValue = equalValue.trim();//去掉首尾的空格
                // substring(1, length - 1) strips one delimiter character from each end of a
                // trimmed part, so each part needs at least two characters; e.g. 'a' compares
                // against a.
                if (!value.toString().equals(equalValue.substring(1, equalValue.length() - 1))) {//不相等则过滤
                    return false;
                }
            }
            return true;//全部相等，则过滤
        } else if (filterValue.contains("||")) {//拥有“||”--or
            // | is regex alternation and must be escaped for split, while & is literal. Example:
            // cell b against 'a' || 'b' gives parts 'a' and 'b', and the second matches.
            String[] equalValues = filterValue.split("\\|\\|");
            for (String equalValue : equalValues) {
                equalValue = equalValue.trim();//去掉首尾的空格
                if (value.toString().equals(equalValue.substring(1, equalValue.length() - 1))) {//存在相等则过滤
                    return true;
                }
            }
            return false;//全部不相等，则不过滤
        } else {//单独的条件
            // A single condition is compared whole, with no delimiters stripped, against the
            // cell's toString.
            return value.toString().equals(filterValue);
        }
    }

    /***
     * 判断字段中是否包含参数值
     * @param value 字段值
     * @param filterSection  参数集
     * @return 是否满足条件并过滤
     */
    private static boolean containsFilter(Object value, FilterSection filterSection) {
        String filterValue = filterSection.getValue();
        if (filterValue.contains("&&")) {
            String[] containsValues = filterValue.split("&&");
            for (String containsValue : containsValues) {
                containsValue = containsValue.trim();
                // Under && every part must occur somewhere in the cell text; under || one
                // occurrence of any part is enough.
                if (!value.toString().contains(containsValue.substring(1, containsValue.length() - 1))) {
                    return false;
                }
            }
            return true;
        } else if (filterValue.contains("||")) {
            String[] containsValues = filterValue.split("\\|\\|");
            for (String containsValue : containsValues) {
                containsValue = containsValue.trim();
                if (value.toString().contains(containsValue.substring(1, containsValue.length() - 1))) {
                    return true;
                }
            }
            return false;
        } else {
            return value.toString().contains(filterValue);
        }
    }

    /***
     * 判断字段值是否以参数值开头
     * @param value
     * @param filterSection
     * @return
     */
    private static boolean startsWithFilter(Object value, FilterSection filterSection) {
        String filterValue = filterSection.getValue();
        if (filterValue.contains("&&")) {
            String[] startValues = filterValue.split("&&");
            for (String startValue : startValues) {
                startValue = startValue.trim();
                // Same part handling as the other helpers, testing String.startsWith on the cell
                // text.
                if (!value.toString().startsWith(startValue.substring(1, startValue.length() - 1))) {
                    return false;
                }
            }
            return true;
        } else if (filterValue.contains("||")) {
            String[] startValues = filterValue.split("\\|\\|");
            for (String startValue : startValues) {
                startValue = startValue.trim();
                if (value.toString().startsWith(startValue.substring(1, startValue.length() - 1))) {
                    return true;
                }
            }
            return false;
        } else {
            return value.toString().startsWith(filterValue);
        }
    }

    /***
     * 判断字段值是否以参数值结尾
     * @param value
     * @param filterSection
     * @return
     */
    private static boolean endsWithFilter(Object value, FilterSection filterSection) {
        String filterValue = filterSection.getValue();
        if (filterValue.contains("&&")) {
            String[] endValues = filterValue.split("&&");
            for (String endValue : endValues) {
                endValue = endValue.trim();
                // Same part handling as the other helpers, testing String.endsWith on the cell
                // text.
                if (!value.toString().endsWith(endValue.substring(1, endValue.length() - 1))) {
                    return false;
                }
            }
            return true;
        } else if (filterValue.contains("||")) {
            String[] endValues = filterValue.split("\\|\\|");
            for (String endValue : endValues) {
                endValue = endValue.trim();
                if (value.toString().endsWith(endValue.substring(1, endValue.length() - 1))) {
                    return true;
                }
            }
            return false;
        } else {
            return value.toString().endsWith(filterValue);
        }
    }

    /***
     * 判断参数值是否匹配字段值
     * @param value
     * @param filterSection
     * @return
     */
    private static boolean matchesRegexFilter(Object value, FilterSection filterSection) {
        String filterValue = filterSection.getValue();
        if (filterValue.contains("&&")) {
            String[] matchesValues = filterValue.split("&&");
            for (String matchesValue : matchesValues) {
                matchesValue = matchesValue.trim();
                // String.matches needs each regex to match the whole cell text, so cell ab against
                // 'a' fails while 'a.*' passes.
                if (!value.toString().matches(matchesValue.substring(1, matchesValue.length() - 1))) {
                    return false;
                }
            }
            return true;
        } else if (filterValue.contains("||")) {
            String[] matchesValues = filterValue.split("\\|\\|");
            for (String matchesValue : matchesValues) {
                matchesValue = matchesValue.trim();
                if (value.toString().matches(matchesValue.substring(1, matchesValue.length() - 1))) {
                    return true;
                }
            }
            return false;
        } else {
            // A single pattern is used unstripped, so it is written without delimiters.
            return value.toString().matches(filterValue);
        }
    }

    /***
     * 判断字段值是否在给定范围内
     * @param value
     * @param structField
     * @param filterSection
     * @return
     */
    private static boolean isInRangeFilter(Object value, StructField structField, FilterSection filterSection) {
        String filterValue = filterSection.getValue();
        if (filterValue.contains("&&")) {
            String[] isInValues = filterValue.split("&&");
            for (String isInValue : isInValues) {
                isInValue = isInValue.trim();
                // Each compound part must look like an interval: an opening [ or (, a bound, a
                // comma with an optional space, a bound, and a closing ] or ), e.g. [1, 5] or
                // (0,10); bounds may not contain brackets.
                if (!isInValue.matches("(\\[|\\()[^\\[\\(\\]\\)]+, ?[^\\[\\(\\]\\)]+(\\]|\\))")) {
                    // The exception is thrown inside the filter function, so a malformed part
                    // fails the filtering job as soon as a non-null cell is evaluated.
                    throw new CodedException("Filter组件参数中的column为" + filterSection.getColumn() + ", 相应的expression为： " + filterSection.getExpression() + "value为: " + filterSection.getValue() + ", value不符合格式, 跳过该行条件");
                }
                if (!inRange(value, isInValue.trim(), structField, filterSection)) {
                    return false;
                }
            }
            return true;
        } else if (filterValue.contains("||")) {
            String[] isInValues = filterValue.split("\\|\\|");
            for (String isInValue : isInValues) {
                isInValue = isInValue.trim();
                if (!isInValue.matches("(\\[|\\()[^\\[\\(\\]\\)]+, ?[^\\[\\(\\]\\)]+(\\]|\\))")) {
                    throw new CodedException("Filter组件参数中的column为" + filterSection.getColumn() + ", 相应的expression为： " + filterSection.getExpression() + "value为: " + filterSection.getValue() + ", value不符合格式, 跳过该行条件");
                }
                if (inRange(value, isInValue.trim(), structField, filterSection)) {
                    return true;
                }
            }
            return false;
        } else {
            // A single interval goes to inRange without the format check.
            return inRange(value, filterValue, structField, filterSection);
        }
    }

    /***
     * 判断value是否在filterValue指定的范围
     * @param value 字段值
     * @param filterValue 参数值
     * @param structField 字段类型
     * @param filterSection 参数集
     * @return 是否过滤
     */
    private static boolean inRange(Object value, String filterValue, StructField structField, FilterSection filterSection) {
        // [ and ] make a bound inclusive, ( and ) exclusive; e.g. (1, 10] keeps 5 and 10 but not
        // 1.
        boolean includeStartVal = filterValue.charAt(0) == '[';
        boolean includeEndVal = filterValue.charAt(filterValue.length() - 1) == ']';
        // The text between the outer characters is split on commas, and the first two pieces,
        // trimmed, become the bounds.
        String[] range = filterValue.substring(1, filterValue.length() - 1).split(",");
        String startingVal = range[0].trim();
        String endingVal = range[1].trim();

        // A blank bound, as in [ , 5], throws rather than defaulting.
        if (startingVal.length() == 0 || endingVal.length() == 0) {
            throw new CodedException("FilterOperator--" + structField.name() + "列, expression为" + filterSection.getExpression() + "的value参数不符合格式");
        }

        // On the numeric path both bounds and the cell's toString are parsed as doubles, and any
        // unparsable one raises CodedException.
        if (ColumnUtils.isNumericField(structField)) {
            try {
                double startVal = "-Infinity".equals(startingVal) ? Double.NEGATIVE_INFINITY : Double.parseDouble(startingVal);
                double endVal = "-Infinity".equals(endingVal) ? Double.POSITIVE_INFINITY : Double.parseDouble(endingVal);
                // Reversed bounds are swapped but the inclusivity flags stay with their sides:
                // [10, 1) becomes start 1 inclusive, end 10 exclusive.
                if (startVal > endVal) {
                    logger.info("FilterOperator--is in的value中,范围" + (includeStartVal ? "[" : "(") + startVal + ", " + endVal + (includeEndVal ? "]" : ")") + ", " + startVal + "大于" + endVal + ",两者互换");
                    double temp = startVal;
                    startVal = endVal;
                    endVal = temp;
                }
                double doubleVal = Double.parseDouble(value.toString());
                // Example: cell 5 with (1, 10] gives 5 > 1 and 5 <= 10, so the row is kept.
                return (includeStartVal ? doubleVal >= startVal : doubleVal > startVal) && (includeEndVal ? doubleVal <= endVal : doubleVal < endVal);
            } catch (NumberFormatException e) {
                throw new CodedException("FilterOperator--String转Double失败");
            }
        } else if (structField.dataType() == DataTypes.DateType || structField.dataType() == DataTypes.TimestampType) {
            // Both bounds need the full date and a 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Bounds are parsed to java.util.Date, each is wrapped as java.sql.Date for compareTo
            // against the cell, and the signs are tested the same way as the numeric case.
            try {
                Date date1 = sdf.parse(startingVal);
                Date date2 = sdf.parse(endingVal);
                if (structField.dataType() == DataTypes.DateType) {
                    // The cell is cast directly, so a DateType value must be a java.sql.Date and a
                    // TimestampType value a java.sql.Timestamp.
                    java.sql.Date dateVal = (java.sql.Date) value;
                    int timestamp1 = dateVal.compareTo(new java.sql.Date(date1.getTime()));
                    int timestamp2 = dateVal.compareTo(new java.sql.Date(date2.getTime()));
                    return (includeStartVal ? timestamp1 >= 0 : timestamp1 > 0) && (includeEndVal ? timestamp2 <= 0 : timestamp2 < 0);
                } else if (structField.dataType() == DataTypes.TimestampType) {
                    Timestamp dateVal = (Timestamp) value;
                    int timestamp1 = dateVal.compareTo(new java.sql.Date(date1.getTime()));
                    int timestamp2 = dateVal.compareTo(new java.sql.Date(date2.getTime()));
                    return (includeStartVal ? timestamp1 >= 0 : timestamp1 > 0) && (includeEndVal ? timestamp2 <= 0 : timestamp2 < 0);
                }
            } catch (ParseException e) {
                // A bound that does not parse is logged and the row is dropped instead of failing
                // the job.
                logger.error("FilterOperator--String转Date失败");
                e.printStackTrace();
                return false;
            }
        } else {
            // Other types, such as boolean or binary, have no range check; they are logged and the
            // row is dropped.
            logger.info(structField.name() + "列的类型不支持 is in 操作, 类型为" +structField.dataType().typeName());
        }
        return false;
    }
}
