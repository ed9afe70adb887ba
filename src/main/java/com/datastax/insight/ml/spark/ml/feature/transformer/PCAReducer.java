/*
 * Reduces a vector column to its top k principal components with Spark's PCA. fit computes the
 * components from the data. transform projects each vector onto them and writes a vector of length
 * k to the output column.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.PCA;
import org.apache.spark.ml.feature.PCAModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class PCAReducer implements DataSetOperator {
    public static PCA getOperator(String inputCol, String outputCol, int k){
        // k must not exceed the length of the input vectors.
        return new PCA()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setK(k)
                ;
    }
    public static PCAModel fit(Dataset<Row> data,String inputCol, String outputCol, int k){
        PCA pca = getOperator(inputCol,outputCol,k);
        return pca.fit(data);
    }
    public static PCAModel fit(PCA pca,Dataset<Row> data){
        return pca.fit(data);
    }
    public static Dataset<Row> transform(PCAModel model,Dataset<Row> data){
        return model.transform(data);
    }
}
