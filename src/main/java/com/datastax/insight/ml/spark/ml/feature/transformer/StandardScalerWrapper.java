/*
 * Standardizes each feature of a vector column with Spark's StandardScaler. fit learns each
 * feature's mean and standard deviation, and transform applies them. The last transform overload
 * fits and transforms the same data in one call without returning the model.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.StandardScaler;
import org.apache.spark.ml.feature.StandardScalerModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class StandardScalerWrapper implements DataSetOperator {

    public static StandardScaler getOperator(String inputCol,String outputCol,boolean mean,boolean std){
        // The values 2, 4 and 6 have mean 4 and sample standard deviation 2, so with both flags
        // set they become -1, 0 and 1. Centering on the mean produces dense vectors.
        return new StandardScaler()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setWithMean(mean)
                .setWithStd(std)
                ;
    }
    public static StandardScalerModel fit( Dataset<Row> data,String inputCol,String outputCol,boolean mean,boolean std){
        StandardScaler scaler = getOperator(inputCol,outputCol,mean,std);
        return scaler.fit(data);
    }
    public static StandardScalerModel fit(StandardScaler scaler,Dataset<Row> data){
        return scaler.fit(data);
    }
    public static Dataset<Row> transform(StandardScalerModel model,Dataset<Row> data) {
        return model.transform(data);
    }
    public static Dataset<Row> transform(Dataset<Row> data,String inputCol,String outputCol,boolean mean,boolean std) {
        StandardScalerModel model = fit(data,inputCol,outputCol,mean,std);
        return model.transform(data);
    }
}
