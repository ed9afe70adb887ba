/*
 * Runs a SQL statement over a dataset using Spark's SQLTransformer, which needs no fitting.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.SQLTransformer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class SQLTransformerWrapper implements DataSetOperator {

    public static SQLTransformer getOperator(String statement) {
        // The statement refers to the input dataset as __THIS__, as in "SELECT *, a + b AS c FROM
        // __THIS__".
        return new SQLTransformer()
                .setStatement(statement);
    }
    public static Dataset<Row> transform(Dataset<Row> data,String statement) {
        SQLTransformer transformer = getOperator(statement);
        return transformer.transform(data);
    }
}
