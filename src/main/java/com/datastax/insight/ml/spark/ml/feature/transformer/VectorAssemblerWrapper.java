/*
 * Combines several columns into one vector column with Spark's VectorAssembler, taking the column
 * names as a single semicolon-separated string. The name-based transform first casts each listed
 * column to double.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.VectorAssembler;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class VectorAssemblerWrapper implements DataSetOperator {
    public static VectorAssembler getOperator(String inputCol, String outputCol) {
        // The separator is a semicolon. For example, "age;income" gives two input columns, and a
        // string without a semicolon gives one.
        String[] inputCols = inputCol.split(";");
        return new VectorAssembler()
                .setInputCols(inputCols)
                .setOutputCol(outputCol);
    }

    public static Dataset<Row> transform(Dataset<Row> data, String inputCol, String outputCol) {
        String[] columns = inputCol.split(";");
        Dataset<Row> result = null;
        // Each listed column is replaced in place by its cast to double, so numeric values stored
        // as strings can still be assembled. The first pass starts from data and later passes
        // build on the result.
        for (String c : columns) {
            if (result == null) {
                result = data.withColumn(c, data.col(c).cast("double"));
            } else {
                result = result.withColumn(c, data.col(c).cast("double"));
            }
        }
        VectorAssembler assembler = getOperator(inputCol, outputCol);
        return assembler.transform(result);
    }

    public static Dataset<Row> transform(VectorAssembler assembler, Dataset<Row> data) {
        return assembler.transform(data);
    }

}
