/*
 * Static helpers that build a Spark Tokenizer from one input and one output column name and apply
 * it to a dataset. The tokenizer needs no fitting, so transform can take either the column names
 * or a tokenizer built earlier.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.Tokenizer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class TokenizerWrapper implements DataSetOperator {
    public static Tokenizer getOperator(String inputCol, String outputCol) {
        return new Tokenizer().setInputCol(inputCol).setOutputCol(outputCol);
    }

    public static Dataset<Row> transform(Dataset<Row> data, String inputCol, String outputCol) {
        Tokenizer tokenizer = getOperator(inputCol, outputCol);
        return tokenizer.transform(data);
    }

    public static Dataset<Row> transform(Tokenizer tokenizer, Dataset<Row> data) {
        return tokenizer.transform(data);
    }
}
