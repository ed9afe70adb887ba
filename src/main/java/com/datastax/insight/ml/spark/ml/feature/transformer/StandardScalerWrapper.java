package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.StandardScaler;
import org.apache.spark.ml.feature.StandardScalerModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class StandardScalerWrapper implements DataSetOperator {

    /**
     * withMean centers the data, which makes sparse vectors dense; withStd scales each feature to
     * unit standard deviation.
     */
    public static StandardScaler getOperator(String inputCol,String outputCol,boolean mean,boolean std){
        StandardScaler scaler = new StandardScaler()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setWithMean(mean)
                .setWithStd(std)
                ;
        return scaler;
    }
    /**
     * Fitting computes the mean and standard deviation of each feature from this data.
     */
    public static StandardScalerModel fit( Dataset<Row> data,String inputCol,String outputCol,boolean mean,boolean std){
        StandardScaler scaler = getOperator(inputCol,outputCol,mean,std);
        StandardScalerModel model = scaler.fit(data);
        return  model;
    }
    public static StandardScalerModel fit(StandardScaler scaler,Dataset<Row> data){
        StandardScalerModel model = scaler.fit(data);
        return  model;
    }
    public static Dataset<Row> transform(StandardScalerModel model,Dataset<Row> data) {
        Dataset<Row> tdata = model.transform(data);
        return  tdata;
    }
    /**
     * Fits on and transforms the same data, so the statistics are not reused across datasets.
     */
    public static Dataset<Row> transform(Dataset<Row> data,String inputCol,String outputCol,boolean mean,boolean std) {
        StandardScalerModel model = fit(data,inputCol,outputCol,mean,std);
        Dataset<Row> tdata = model.transform(data);
        return  tdata;
    }
}
