/*
 * Replaces or removes missing values in a Spark Dataset according to an ordered list of fill
 * settings. Settings can arrive as JSON text, a fastjson JSONArray, a List or varargs, and all of
 * these routes end in fillMissingValues. For each setting, fillMissingValues asks
 * ColumnUtils.selectFields for the target columns and hands them to fillByStrategy. fillByStrategy
 * either drops rows with nulls in those columns or builds a column-to-value map and applies it
 * with na().fill. Settings run one after another, so each one sees the Dataset as changed by the
 * earlier ones, and statistics such as a minimum are computed on that changed data.
 */
package com.datastax.data.prepare.spark.dataset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.prepare.spark.dataset.params.FillMissingValueParam;
import com.datastax.data.prepare.util.ColumnUtils;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.Operator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FillDataOperator implements Operator{
    private static final Logger logger = LoggerFactory.getLogger(FillDataOperator.class);

    /***
     * 传入多组填充空缺值的参数，按照顺序将ds经过单组参数的填充空缺值
     * @param ds
     * @param paramVacancies
     * @param <T>
     * @return
     */
    static <T> Dataset<T> fillMissingValues(Dataset<T> ds,FillMissingValueParam... paramVacancies){
        // count() runs a full Spark job just to learn the row count; with no settings or no rows
        // the input Dataset is returned untouched.
        if (paramVacancies.length == 0 || ds.count()==0) {
            logger.info("Detail parameter of Vacancy is empty or Dataset is empty");
            return ds;
        }
        for (FillMissingValueParam param : paramVacancies) {
            // Reassigning ds chains the steps: the second setting selects its columns from, and
            // computes its statistics on, the output of the first.
            ds = fillByStrategy(ds,param,ColumnUtils.selectFields(ds,param.getAttributeSelector(),param.isInvertSelection(),param.getAttribute(),param.getRegularExpression(),param.getValueType()));
        }
        return ds;
    }

    /***
     * 传入多组填充空缺值的参数，按照list中的顺序将ds经过单组参数的填充空缺值
     * @param ds
     * @param paramVacancies
     * @param <T>
     * @return
     */
    protected static <T> Dataset<T> fillMissingValuesList(Dataset<T> ds, List<FillMissingValueParam> paramVacancies){
        // An empty list becomes a zero-length array, which fillMissingValues returns early on.
        return fillMissingValues(ds, paramVacancies.toArray(new FillMissingValueParam[paramVacancies.size()]));
    }

    /***
     * json填充空缺值
     * @param ds
     * @param VacancyJson
     * @param <T>
     * @return
     */
    protected static <T> Dataset<T> fillMissingValuesFromJson(Dataset<T> ds, String VacancyJson){
        // Null or empty JSON text means no settings, so the Dataset passes through without
        // parsing.
        if (VacancyJson == null || "".equals(VacancyJson)){
            return ds;
        }

        JSONArray array = JSON.parseArray(VacancyJson);

        return imputeMissingValues(ds,array);
    }

    /***
     * 根据JSONArray参数依次填充空缺值
     * @param ds
     * @param array
     * @param <T>
     * @return
     */
    @InsightComponent(
            name="空缺值处理",
            type = "com.datastax.insight.dataprprocess.imputeMissingValues",
            description ="空缺值处理",
            order = 500701
    )
    public static <T> Dataset<T> imputeMissingValues(@InsightComponentArg(
            externalInput=true,
            name="data",
            description="数据集")
            Dataset<T> ds,
                                                                @InsightComponentArg(
                                                                        name="参数",
                                                                        description="填充空缺值详细参数")
                                                                JSONArray array
    ){
        if (array.isEmpty()) {
            return ds;
        }
        FillMissingValueParam param = new FillMissingValueParam();
        // Each JSON object carries selector (how columns are picked), selectorValue (stored under
        // the column name, regex or value type field that selector names), method (the fill
        // strategy) and methodValue (read only when method is Value).
        for (int i = 0; i < array.size(); i++) {
            JSONObject vacancyObject = array.getJSONObject(i);
            param.setAttributeSelector(vacancyObject.getString("selector"));
            if("Attribute Name".equals(vacancyObject.getString("selector"))) {
                param.setAttribute(vacancyObject.getString("selectorValue"));
            }
            if("Regular Expression".equals(vacancyObject.getString("selector"))) {
                param.setRegularExpression(vacancyObject.getString("selectorValue"));
            }
            if("Value Type".equals(vacancyObject.getString("selector"))) {
                param.setValueType(vacancyObject.getString("selectorValue"));
            }
            param.setFillData(vacancyObject.getString("method"));
            if("Value".equals(vacancyObject.getString("method"))) {
                param.setFillDataValue(vacancyObject.getString("methodValue"));
            }
            // Each entry goes through fillMissingValues on its own, so the row count is recomputed
            // once per entry.
            ds = fillMissingValues(ds,param);
        }
        return ds;
    }

    /***
     * 填充空缺值实现
     * @param ds
     * @param param
     * @param <T>
     * @return
     */
    private static <T> Dataset<T> fillByStrategy(Dataset<T> ds, FillMissingValueParam param, StructField[] structFields) {
        // A null column selection means nothing to fill, so the Dataset is returned as is.
        if (structFields == null) {
            return ds;
        }

        Map<String,Object> fillValues = new HashMap<>();

        // Drop Empty returns straight away: na().drop with column names removes each row that has
        // a null in any of those columns, and no fill map is built.
        if("Drop Empty".equals(param.getFillData())) {
            String[] dropStructFields = new String[structFields.length];
            for (int i = 0; i < structFields.length; i++) {
                dropStructFields[i] = structFields[i].name();
            }
            return (Dataset<T>) ds.na().drop(dropStructFields);
        }

        if("Minimum".equals(param.getFillData())) {
            for(StructField structField: structFields) {
                if(structField.dataType()!=DataTypes.CalendarIntervalType&structField.dataType()!=DataTypes.NullType) {
                    // Each selected column costs a separate aggregation job; collect yields one
                    // row whose single cell is the minimum, or null when the column has no
                    // non-null values, in which case the column is left out of the map.
                    Row[] minRows = (Row[]) ds.agg(functions.min(ds.col(structField.name()))).collect();
                    if(minRows[0].get(0)!=null) {
                        // Fill values are stored as strings, e.g. a minimum of 3 in an integer
                        // column goes into the map as "3".
                        fillValues.put(structField.name(),minRows[0].get(0).toString());
                    }
                }
            }
        }

        if("Maximum".equals(param.getFillData())) {
            for(StructField structField: structFields) {
                if(structField.dataType()!=DataTypes.CalendarIntervalType&structField.dataType()!=DataTypes.NullType) {
                    Row[] maxRows = (Row[])ds.agg(functions.max(ds.col(structField.name()))).collect();
                    if (maxRows[0].get(0) != null) {
                        fillValues.put(structField.name(), maxRows[0].get(0).toString());
                    }
                }
            }
        }

        if("Zero".equals(param.getFillData())) {
            for (StructField structField: structFields) {
                if(structField.dataType()!=DataTypes.NullType&structField.dataType()!=DataTypes.CalendarIntervalType) {
                    // Zero needs no statistics and maps every selected column except NullType and
                    // CalendarIntervalType ones to "0".
                    fillValues.put(structField.name(),"0");
                }
            }
        }

        if("Value".equals(param.getFillData())) {
            for (StructField structField: structFields) {
                if(structField.dataType()!=DataTypes.NullType) {
                    // An empty or missing user value adds nothing, so the Value strategy then
                    // leaves the Dataset unchanged.
                    if (param.getFillDataValue() != null && !"".equals(param.getFillDataValue())) {
                        fillValues.put(structField.name(),param.getFillDataValue());
                    }
                }
            }
        }

        if("Average".equals(param.getFillData())) {
            for (StructField structField: structFields) {
                // Interval, date, timestamp, boolean, string, null and binary columns are skipped,
                // so only the remaining types get an average.
                if(structField.dataType()!=DataTypes.CalendarIntervalType&structField.dataType()!=DataTypes.DateType&structField.dataType()!=DataTypes.TimestampType&structField.dataType()!=DataTypes.BooleanType&structField.dataType()!=DataTypes.StringType&structField.dataType()!=DataTypes.NullType&structField.dataType()!=DataTypes.BinaryType) {
                    Row[] avgRows = (Row[]) ds.agg(functions.avg(ds.col(structField.name()))).collect();
                    if (avgRows[0].get(0) != null) {
                        // avg yields a double, so integer values 1 and 2 give the fill text "1.5".
                        fillValues.put(structField.name(),avgRows[0].get(0).toString());
                    }
                }
            }
        }

        // An empty map (an unknown strategy, or every statistic null) skips the fill call
        // entirely.
        if (!fillValues.isEmpty()){
            ds = (Dataset<T>) ds.na().fill(fillValues);
        }
        fillValues.clear();

        return ds;
    }
}
