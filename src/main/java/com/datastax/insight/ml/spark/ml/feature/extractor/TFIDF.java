/*
 * Turns token arrays into TF-IDF vectors in two stages. HashingTF hashes each term into a
 * fixed-size count vector and needs no fitting. An IDF estimator is then fit on those counts, and
 * its model rescales them. Callers run hashingTF first and pass its output column to idfFit as the
 * input column. They then give TF output to idfTransform.
 */
package com.datastax.insight.ml.spark.ml.feature.extractor;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.feature.HashingTF;
import org.apache.spark.ml.feature.IDF;
import org.apache.spark.ml.feature.IDFModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class TFIDF implements DataSetOperator {
    /**
     * The boxed parameters let a caller skip settings. A null or empty column name, or a null
     * numFeatures or binary, leaves Spark's default in place.
     */
    public static HashingTF getHashingTF(String inputCol,
                                         String outputCol,
                                         Integer numFeatures,
                                         Boolean binary){
        HashingTF  hashingTF= new HashingTF();
        if(!Strings.isNullOrEmpty(inputCol)){
            hashingTF.setInputCol(inputCol);
        }
        if(!Strings.isNullOrEmpty(outputCol)){
            hashingTF.setOutputCol(outputCol);
        }
        if(numFeatures != null){
            hashingTF.setNumFeatures(numFeatures);
        }
        if(binary != null){
            hashingTF.setBinary(binary);
        }
        return  hashingTF;
    }
    /**
     * The primitive arguments are boxed on the way into getHashingTF, so on this path numFeatures
     * and binary are always set.
     */
    public static Dataset<Row> hashingTF(Dataset<Row> data,
                                         String inputCol,
                                         String outputCol,
                                         int numFeatures,
                                         boolean binary){
        HashingTF hashingTF = getHashingTF(inputCol,outputCol,numFeatures,binary);
        return hashingTF.transform(data);
    }
    public static Dataset<Row> hashingTF(HashingTF hashingTF,Dataset<Row> data){
        return hashingTF.transform(data);
    }

    /**
     * Terms found in fewer than minDocFreq documents get an IDF weight of zero. With minDocFreq 3,
     * a term that appears in two documents drops out of every vector.
     */
    public static IDF getIDF(String inputCol, String outputCol, int minDocFreq){
        return new IDF()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setMinDocFreq(minDocFreq);
    }
    public static IDFModel idfFit(Dataset<Row> data,String inputCol,String outputCol,int minDocFreq){
        IDF idf = getIDF(inputCol,outputCol,minDocFreq);
        return idf.fit(data);
    }
    public static IDFModel idfFit(IDF idf,Dataset<Row> data){
        return idf.fit(data);
    }
    public static Dataset<Row> idfTransform(IDFModel model,Dataset<Row> data){
        return model.transform(data);
    }
}
