/*
 * Trains a Word2Vec model with library defaults on tokenized sentences and finds the words nearest
 * a given word in the learned vector space.
 */
package com.datastax.insight.ml.spark.mllib.feature;

import com.datastax.insight.spec.RDDOperator;

import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.feature.Word2Vec;
import org.apache.spark.mllib.feature.Word2VecModel;

import scala.Tuple2;

public class Word2Vector implements RDDOperator{
    public static Word2VecModel train(JavaRDD<List<String>> data){
        Word2Vec word2Vec = new Word2Vec();
        return word2Vec.fit(data);
    }
    public static Tuple2<String, Object>[] findSynonyms(Word2VecModel model, String word, int num){
        // Returns up to num (word, similarity) pairs, and a word missing from the model's
        // vocabulary makes the call throw.
        return model.findSynonyms(word, num);
    }
}
