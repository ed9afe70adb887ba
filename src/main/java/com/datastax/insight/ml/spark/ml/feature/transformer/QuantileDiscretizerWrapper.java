/*
 * Splits a continuous column into bins of roughly equal frequency with Spark's
 * QuantileDiscretizer. fit computes approximate quantiles and returns a Bucketizer that holds them
 * as splits. transform fits and applies that Bucketizer to the same data in one call and does not
 * return it.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.Bucketizer;
import org.apache.spark.ml.feature.QuantileDiscretizer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class QuantileDiscretizerWrapper implements DataSetOperator {
    public static QuantileDiscretizer getOperator(String inputCol,String outputCol,int numBuckets,double relativeError){
        // numBuckets 4 aims for quartiles, but fewer buckets come out when quantiles coincide.
        // relativeError 0 computes exact quantiles, at a higher cost.
        return new QuantileDiscretizer()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setNumBuckets(numBuckets)
                .setRelativeError(relativeError)
                ;
    }
    public static Bucketizer fit(Dataset<Row> data,String inputCol,String outputCol,int numBuckets,double relativeError) {
        QuantileDiscretizer discretizer = getOperator(inputCol,outputCol,numBuckets,relativeError);
        return discretizer.fit(data);
    }
    public static Bucketizer fit(QuantileDiscretizer discretizer,Dataset<Row> data) {
        return discretizer.fit(data);
    }
    public static Dataset<Row> transform(Dataset<Row> data,String inputCol,String outputCol,int numBuckets,double relativeError){
        Bucketizer bucketizer = fit(data,inputCol,outputCol,numBuckets,relativeError);
        return bucketizer.transform(data);
    }
}
