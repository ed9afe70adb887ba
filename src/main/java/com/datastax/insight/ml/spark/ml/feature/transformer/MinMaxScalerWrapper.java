/*
 * Rescales each feature of a vector column linearly into a chosen [min, max] range with Spark's
 * MinMaxScaler. fit learns each feature's observed minimum and maximum from the data, and
 * transform applies the resulting model.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.MinMaxScaler;
import org.apache.spark.ml.feature.MinMaxScalerModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class MinMaxScalerWrapper implements DataSetOperator {
    /**
     * For a feature observed between 0 and 10, scaled to min 0 and max 1, the value 5 maps to 0.5.
     * A feature with a single observed value maps to the midpoint, (min + max) / 2.
     */
    public static MinMaxScaler getOperator(String inputCol, String outputCol, double min, double max){
        return new MinMaxScaler()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setMin(min)
                .setMax(max)
                ;
    }
    public static MinMaxScalerModel fit(Dataset<Row> data,String inputCol, String outputCol, double min, double max){
        MinMaxScaler minMaxScaler = getOperator(inputCol,outputCol,min,max);
        return minMaxScaler.fit(data);
    }
    public static MinMaxScalerModel fit(MinMaxScaler minMaxScaler,Dataset<Row> data){
        return minMaxScaler.fit(data);
    }
    public static Dataset<Row> transform(MinMaxScalerModel model,Dataset<Row> data){
        return model.transform(data);
    }
}
