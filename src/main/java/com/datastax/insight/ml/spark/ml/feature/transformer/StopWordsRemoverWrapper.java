/*
 * Removes stop words from a column of token arrays with Spark's StopWordsRemover, taking the word
 * list as semicolon-separated text. Removal needs no fitting, so transform either builds and
 * applies the remover in one call or applies a prebuilt one.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.StopWordsRemover;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class StopWordsRemoverWrapper implements DataSetOperator {

    public static StopWordsRemover getOperator(String inputCol,
                                               String outputCol,
                                               boolean caseSensitive,
                                               String stopWord){
        // The parsed list replaces Spark's default stop words, so "a;the" removes only those two
        // words. With caseSensitive false, "The" is removed as well.
        String[] words=stopWord.split(";");
        return new StopWordsRemover()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setCaseSensitive(caseSensitive)
                .setStopWords(words);
    }
    public static Dataset<Row> transform(Dataset<Row> data, String inputCol,String outputCol,boolean caseSensitive,String stopWord){
        StopWordsRemover remover = getOperator(inputCol,outputCol,caseSensitive,stopWord);
        return remover.transform(data);
    }
    public static Dataset<Row> transform(StopWordsRemover remover, Dataset<Row> data){
        return remover.transform(data);
    }
}
