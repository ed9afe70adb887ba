/*
 * Maps a continuous column to bucket indices with Spark's Bucketizer, taking the inner split
 * points as semicolon-separated text. getOperator wraps the parsed splits in negative and positive
 * infinity, so every finite value falls in some bucket. transform either builds and applies the
 * bucketizer in one call or applies a prebuilt one. No fitting is involved.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.spark.ml.feature.Bucketizer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

//splits的设定必须大于或小于设定的值，否则会遇异常，也就是说需要指定足够大或足够小的值
public class BucketizerWrapper implements DataSetOperator {
    public static Bucketizer getOperator(String inputCol,
                                         String outputCol,
                                         String sp,
                                         String handleInvalid){
        // Text such as "0;10" parses to [0.0, 10.0]. A non-numeric piece makes parseDouble throw
        // NumberFormatException.
        double[] splits=null;
        if(sp !=null && sp.length()>0){
            String[] sps = sp.split(";");
            splits = new double[sps.length];
            for(int i=0;i<splits.length;++i){
                splits[i]=Double.parseDouble(sps[i]);
            }
        }
        Bucketizer bucketizer= new Bucketizer();
        if(!Strings.isNullOrEmpty(inputCol)){
            bucketizer.setInputCol(inputCol);
        }
        if(!Strings.isNullOrEmpty(outputCol)){
            bucketizer.setOutputCol(outputCol);
        }
        // Spark accepts "error", "skip" and "keep" here for invalid values such as NaN. "keep"
        // puts them in an extra bucket after the last one.
        if(!Strings.isNullOrEmpty(handleInvalid)){
            bucketizer.setHandleInvalid(handleInvalid);
        }
        if(splits != null){
            // "0;10" becomes the splits [-Infinity, 0, 10, Infinity]. That gives bucket 0 for
            // values below 0, bucket 1 for [0, 10), and bucket 2 for 10 and above. Spark rejects
            // splits that are not strictly increasing.
            bucketizer.setSplits(ArrayUtils.add(ArrayUtils.addAll(new double[]{Double.NEGATIVE_INFINITY},splits), Double.POSITIVE_INFINITY));
        }
        return bucketizer;
    }
    public static Dataset<Row> transform(Dataset<Row> data,
                                         String inputCol,
                                         String outputCol,
                                         String sp,
                                         String handleInvalid){
        Bucketizer bucketizer = getOperator(inputCol,outputCol,sp,handleInvalid);
        return bucketizer.transform(data);
    }
    public static Dataset<Row> transform(Bucketizer bucketizer,Dataset<Row> data){
        return bucketizer.transform(data);
    }
}
