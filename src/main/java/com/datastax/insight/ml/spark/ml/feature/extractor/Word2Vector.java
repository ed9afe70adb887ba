/*
 * Configures a Spark Word2Vec estimator and fits it on a column of token arrays to learn one
 * vector per word. The model then maps each row's tokens to a single vector. Either fit overload
 * yields the model: one builds the estimator from raw parameters through getOperator, the other
 * takes a prebuilt estimator.
 */
package com.datastax.insight.ml.spark.ml.feature.extractor;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.Word2Vec;
import org.apache.spark.ml.feature.Word2VecModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class Word2Vector implements DataSetOperator {
    /**
     * vectorSize sets the length of every output vector. Words that occur fewer than minCount
     * times are dropped from the vocabulary. Sentences longer than maxSentenceLength are split
     * into chunks of that length.
     */
    public static Word2Vec getOperator(String inputCol,String outputCol,int vectorSize,int windowSize,double stepSize,int numPartitions,int maxIterations,long seed,int minCount,int maxSentenceLength){
        return new Word2Vec()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setVectorSize(vectorSize)
                .setWindowSize(windowSize)
                .setStepSize(stepSize)
                .setNumPartitions(numPartitions)
                .setMaxIter(maxIterations)
                .setSeed(seed)
                .setMinCount(minCount)
                .setMaxSentenceLength(maxSentenceLength)
                ;
    }
    public static Word2VecModel fit(Dataset<Row> data,String inputCol,String outputCol,int vectorSize,int windowSize,double stepSize,int numPartitions,int maxIterations,long seed,int minCount,int maxSentenceLength){
        Word2Vec word2Vec = getOperator(inputCol,outputCol,vectorSize,windowSize,stepSize,numPartitions,maxIterations,seed,minCount,maxSentenceLength);
        return word2Vec.fit(data);
    }
    public static Word2VecModel fit(Word2Vec word2Vec,Dataset<Row> data){
        return word2Vec.fit(data);
    }
    /**
     * Each row's vector is the average of the vectors of its words. A row whose two words have
     * vectors [1,0] and [0,1] yields [0.5,0.5].
     */
    public static Dataset<Row> transform(Word2VecModel model, Dataset<Row> data){
        return model.transform(data);
    }
}
