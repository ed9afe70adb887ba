/*
 * Builds a Spark CountVectorizer from plain parameters and fits it on a column of token arrays to
 * learn a vocabulary. The resulting model turns each row into a sparse vector of term counts. A
 * model comes from either fit overload: one builds the estimator through getOperator, the other
 * takes an estimator already built. transform needs a model produced by one of them.
 */
package com.datastax.insight.ml.spark.ml.feature.extractor;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.CountVectorizer;
import org.apache.spark.ml.feature.CountVectorizerModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class CountVectorizerWrapper implements DataSetOperator {
    /**
     * minDF and minTF are read as counts when 1.0 or more and as fractions below that. For
     * example, minDF 2.0 keeps terms seen in at least two documents, while 0.5 keeps terms seen in
     * half of them. vocabSize then caps the vocabulary at the most frequent terms, and binary
     * turns every nonzero count into 1.
     */
    public static CountVectorizer getOperator(String inputCol,
                                              String outputCol,
                                              int vocabSize,
                                              double minDF,
                                              double minTF,
                                              boolean binary){
        return new CountVectorizer()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setVocabSize(vocabSize)
                .setMinDF(minDF)
                .setMinTF(minTF)
                .setBinary(binary);
    }

    public static CountVectorizerModel fit(CountVectorizer countVectorizer,
                                           Dataset<Row> data){
        return countVectorizer.fit(data);
    }

    public static CountVectorizerModel fit(Dataset<Row> data,
                                           String inputCol,
                                           String outputCol,
                                           int vocabSize,
                                           double minDF,
                                           double minTF,
                                           boolean binary){
        CountVectorizer countVectorizer = getOperator(inputCol,outputCol,vocabSize,minDF,minTF,binary);
        return countVectorizer.fit(data);
    }

    public static Dataset<Row> transform(CountVectorizerModel model,
                                         Dataset<Row> data){
        return model.transform(data);
    }
}
