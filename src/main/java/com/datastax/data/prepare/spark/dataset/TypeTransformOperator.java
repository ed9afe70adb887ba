/*
 * Converts the types of selected columns of a Spark Dataset, driven by a JSON array of rules or by
 * typed parameter objects. Each rule says how columns are chosen (name, regular expression or
 * value type) and names one conversion method. typeTransform parses the rules in order and feeds
 * each to applyTransforms, which picks matching StructFields through ColumnUtils and passes them
 * to applyTransform. That method dispatches on the method string to Spark casts or to UDFs that
 * UdfRegistrar registers on the shared session before they are called by name.
 */
package com.datastax.data.prepare.spark.dataset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.prepare.spark.dataset.params.TypeTransformParams;
import com.datastax.data.prepare.util.ColumnUtils;
import com.datastax.data.prepare.util.UdfRegistrar;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypeTransformOperator implements Operator {
    private static final Logger logger = LoggerFactory.getLogger(TypeTransformOperator.class);

    /**
     * @param data           待转换的Dataset
     * @param typeTransforms 多个类型转换的参数
     */
    protected static <T> Dataset<T> applyTransforms(Dataset<T> data, TypeTransformParams... typeTransforms) {

        // With no rules or a null Dataset the input is returned before any column lookup.
        if (typeTransforms.length == 0 || data == null) { //  没有待转换的类型或者Dataset是空的
            logger.info("Detail parameter of Type-transformation is empty or Dataset is empty");
            return data;
        }

        for (TypeTransformParams t : typeTransforms) {
            // Inversion is forced off for every rule, so only fields matching the selector are
            // chosen whatever the caller set.
            t.setInvertSelection(false);
            // Fields are looked up on the Dataset as left by the previous rule, so a column
            // converted earlier is matched by its new type.
            StructField[] fields = ColumnUtils.selectFields(data, t.getAttributeSelector(), t.isInvertSelection(), t.getAttribute(), t.getRegularExpression(),
                    t.getValueType());  // 使用方法找到要转换的列
            data = applyTransform(data, fields, t);  // 真实的类型转换方法，子函数
        }

        return data;

    }

    /**
     * @param data           待转换的Dataframe
     * @param typeTransforms 被转换的类型
     */
    protected static <T> Dataset<T> applyTransformList(Dataset<T> data, List<TypeTransformParams> typeTransforms) {
        // Copies the list into an array of its size and reuses the varargs path; an empty list
        // returns the Dataset unchanged.
        return TypeTransformOperator.applyTransforms(data, typeTransforms.toArray(new TypeTransformParams[typeTransforms.size()]));

    }

    /**
     * @param data 待转换的Dataframe
     * @param json 被转换的类型
     */
    protected static <T> Dataset<T> applyJsonTransforms(Dataset<T> data, String json) {
        if (json == null || "".equals(json)) {
            return data;
        } else {
            // Any non-empty text is parsed as a JSON array and handed to the component method.
            JSONArray array = JSON.parseArray(json);
            return typeTransform(data, array);
        }

    }


    /**
     * Each element holds selector, selectorValue, method and, for Format Number, methodValue and
     * selectMethodValue; for example {"selector":"Attribute
     * Name","selectorValue":"age","method":"String to Long"} turns the string column age into
     * longs. Elements are applied one at a time.
     */
    @InsightComponent(name = "数据类型处理", type = "com.datastax.insight.dataprprocess.typeTransform", description = "数据类型处理", order = 500213)
    public static <T> Dataset<T> typeTransform(@InsightComponentArg(name = "data", description = "待数据类型处理的数据集", externalInput = true) Dataset<T> data,
                                               @InsightComponentArg(name = "参数", description = "数据类型处理的详细参数") JSONArray array) {
        if (array.isEmpty()) { //  没有待转换的类型
            return data;
        }

        //  参数解析
        TypeTransformParams typeTransform = new TypeTransformParams();
        // One params object is shared by all elements, so a value set by an earlier element stays
        // set unless a later one overwrites it, such as an attribute name or number format carried
        // into the next element.
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            typeTransform.setAttributeSelector(object.getString("selector"));
            // selectorValue goes into the field matching the selector text; an unrecognised
            // selector stores it nowhere.
            if ("Attribute Name".equals(object.getString("selector"))) {
                typeTransform.setAttribute(object.getString("selectorValue"));
            }
            if ("Regular Expression".equals(object.getString("selector"))) {
                typeTransform.setRegularExpression(object.getString("selectorValue"));
            }
            if ("Value Type".equals(object.getString("selector"))) {
                typeTransform.setValueType(object.getString("selectorValue"));
            }
            typeTransform.setType(object.getString("method"));
            // methodValue is the number format pattern and selectMethodValue the rounding mode,
            // both handed to the rounding UDF.
            if ("Format Number".equals(object.getString("method"))) {
                typeTransform.setNumberFormat(object.getString("methodValue"));
                typeTransform.setRoundingMode(object.getString("selectMethodValue"));
            }
            //  算子运行
            data = applyTransforms(data, typeTransform);
        }

        return data;
    }


    /**
     * Takes a raw Dataset so withColumn results can be reassigned freely, returning it unchecked
     * as Dataset<T>. Only columns whose current type fits the method are replaced, under the same
     * name; all others pass through.
     */
    private static <T> Dataset<T> applyTransform(Dataset data, StructField[] fields, TypeTransformParams t) {
        // An empty field array passes this check, and every loop below then does nothing.
        if (!Strings.isNullOrEmpty(t.getType()) && fields != null) { //  转换的类型不为空且带转换的列表不为空
            // callUDF finds UDFs by name on this session, so each registration must precede its
            // withColumn calls.
            SparkSession session = SparkContextBuilder.getSession();

            // number to date
            if ("Number to Date".equals(t.getType())) {
                UdfRegistrar.registerNum2date(session.udf());  // 注册number to date的UDF
                for (final StructField structField : fields) {
                    // Types are compared by reference, which works because Spark's atomic types
                    // are singletons; only long columns are converted here.
                    if (structField.dataType() == DataTypes.LongType) {
                        data = data.withColumn(structField.name(), functions.callUDF("num2date", data.col(structField.name())));
                    }
                }
            }

            // date to number
            if ("Date to Number".equals(t.getType())) {
                // Both UDFs are registered because one rule may select timestamp and date columns
                // together; each column gets the one fitting its type.
                UdfRegistrar.registerTimestamp2num(session.udf());  // 注册date to number的UDF
                UdfRegistrar.registerDate2num(session.udf());  // 注册date to number的UDF

                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.TimestampType) {
                        data = data.withColumn(structField.name(), functions.callUDF("timestamp2num", data.col(structField.name())));
                    }
                    if (structField.dataType() == DataTypes.DateType) {
                        data = data.withColumn(structField.name(), functions.callUDF("date2num", data.col(structField.name())));
                    }
                }

            }

            if ("Format Number".equals(t.getType())) {  // Format Number
                if (Strings.isNullOrEmpty(t.getNumberFormat())) {
                    return data;
                }
                // Registering under the fixed name rounding replaces any earlier registration, so
                // later calls use this rule's format and rounding mode.
                UdfRegistrar.registerRounding(session.udf(), t.getNumberFormat(), t.getRoundingMode());  // 注册rounding的UDF
                for (final StructField structField : fields) {
                    // Covers byte, short, int, long, float and double; decimal columns are not
                    // matched, and the single bar gives the same result as || here.
                    if (   (structField.dataType() == DataTypes.IntegerType)
                            | (structField.dataType() == DataTypes.ByteType)
                            | (structField.dataType() == DataTypes.LongType)
                            | (structField.dataType() == DataTypes.FloatType)
                            | (structField.dataType() == DataTypes.DoubleType)
                            | (structField.dataType() == DataTypes.ShortType)) {
                        data = data.withColumn(structField.name(), functions.callUDF("rounding", data.col(structField.name())));
                    }
                }
            }

            // string2Date
            if ("String to Date".equals(t.getType())) {  // string to date
                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.StringType) {
                        logger.info(structField.name() + "不符合Date格式的行将被转换为空");

                        UdfRegistrar.registerString2DateString(session.udf());  // 注册UDF
                        data = data.withColumn(structField.name(), functions.callUDF("string2dateString", data.col(structField.name())));
                        // The UDF result is cast to DateType under the same name, so the final
                        // column is typed Date; registration repeats once per matching column.
                        data = data.withColumn(structField.name(), data.col(structField.name()).cast(DataTypes.DateType));

                    }
                }
            }

            // string2Timestamp
            if ("String to Timestamp".equals(t.getType())) {
                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.StringType) {
                        logger.info(structField.name() + "不符合Timestamp格式的行将被转换为空");

                        UdfRegistrar.registerString2DateString(session.udf());  // 注册UDF
                        data = data.withColumn(structField.name(), functions.callUDF("string2dateString", data.col(structField.name())));
                        data = data.withColumn(structField.name(), data.col(structField.name()).cast(DataTypes.TimestampType));

                    }
                }
            }

            // string2Long
            if ("String to Long".equals(t.getType())) {
                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.StringType) {
                        logger.info(structField.name() + "不符合Long格式的行将被转换为空");
                        // With Spark's default non-ANSI cast, a string that does not parse becomes
                        // null instead of failing the job.
                        data = data.withColumn(structField.name(), data.col(structField.name()).cast(DataTypes.LongType));
                    }
                }
            }

            // string2Double
            if ("String to Double".equals(t.getType())) {
                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.StringType) {
                        logger.info(structField.name() + "不符合Double格式的行将被转换为空");
                        data = data.withColumn(structField.name(), data.col(structField.name()).cast(DataTypes.DoubleType));
                    }
                }
            }

            // int2Double
            if ("Int to Double".equals(t.getType())) {
                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.IntegerType) {
                        data = data.withColumn(structField.name(), data.col(structField.name()).cast(DataTypes.DoubleType));
                    }
                }
            }

            // long2Double
            if ("Long to Double".equals(t.getType())) {
                for (final StructField structField : fields) {
                    if (structField.dataType() == DataTypes.LongType) {
                        data = data.withColumn(structField.name(), data.col(structField.name()).cast(DataTypes.DoubleType));
                    }
                }
            }

            // The type string can equal at most one literal above, so each call performs one kind
            // of conversion.
            return data;
        } else {
            logger.info("None of attributes is selected or Type is empty");
        }
        return data;
    }
}
