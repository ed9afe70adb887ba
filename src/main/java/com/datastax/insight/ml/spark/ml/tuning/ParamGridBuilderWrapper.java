/*
 * Turns a map of Spark parameters to text values into a grid of parameter combinations for model
 * tuning. Each key is checked by parameter type, and its ';'-separated text is parsed into that
 * type's values and added to one shared ParamGridBuilder. build returns every combination.
 */
package com.datastax.insight.ml.spark.ml.tuning;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.spark.ml.param.BooleanParam;
import org.apache.spark.ml.param.DoubleParam;
import org.apache.spark.ml.param.FloatParam;
import org.apache.spark.ml.param.IntParam;
import org.apache.spark.ml.param.LongParam;
import org.apache.spark.ml.param.ParamMap;
import org.apache.spark.ml.tuning.ParamGridBuilder;

public class ParamGridBuilderWrapper implements DataSetOperator {

    /**
     * The args string is not used; this form only passes the map on.
     */
    public static ParamMap[] getOperator(String args, Map<Object, String> params){
        return getOperator(params);
    }

    public static ParamMap[] getOperator(   Map<Object, String> params){
        final ParamGridBuilder builder = new ParamGridBuilder();
        params.keySet().forEach((k)->{
            String value = params.get(k);
            // A null or empty value only counts for a BooleanParam, whose grid then tries both
            // true and false; other parameter types with no value are dropped.
            if(Strings.isNullOrEmpty(value)) {
                if(k instanceof BooleanParam) {
                    BooleanParam b = (BooleanParam)k;
                    builder.addGrid(b);
                }
            }
            else {
                // For an IntParam, "1;5;10" gives three values; alongside a BooleanParam this
                // builds 3 × 2 = 6 ParamMaps.
                String[] values = value.split(";");
                if(k instanceof IntParam) {
                    int[] result = Arrays.stream(values).mapToInt(i -> Integer.parseInt(i)).toArray();
                    IntParam b = (IntParam)k;
                    builder.addGrid(b, result);
                }else if(k instanceof FloatParam) {
                    Float[] result = Arrays.stream(values).map(i -> Float.parseFloat(i)).toArray(Float[]::new);
                    FloatParam b = (FloatParam)k;
                    builder.addGrid(b, ArrayUtils.toPrimitive(result));
                }else if(k instanceof LongParam) {
                    long[] result = Arrays.stream(values).mapToLong(i -> Long.parseLong(i)).toArray();
                    LongParam b = (LongParam)k;
                    builder.addGrid(b, result);
                }else  if(k instanceof DoubleParam) {
                    double[] result = Arrays.stream(values).mapToDouble(i -> Double.parseDouble(i)).toArray();
                    DoubleParam b = (DoubleParam)k;
                    builder.addGrid(b, result);
                }
            }

        });
        // An empty map gives one empty ParamMap.
        return builder.build();
    }

}
