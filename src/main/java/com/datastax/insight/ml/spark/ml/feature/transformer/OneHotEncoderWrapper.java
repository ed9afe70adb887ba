/*
 * Builds a Spark OneHotEncoder that turns a column of category indices into sparse binary vectors.
 * The encoder is applied directly with transform, with no fitting step.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.OneHotEncoder;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class OneHotEncoderWrapper implements DataSetOperator {
    public static OneHotEncoder getOperator(String inputCol, String outputCol, boolean dropLast){
        // With dropLast set and three categories, vectors have length 2 and index 2 becomes the
        // all-zero vector.
        return new OneHotEncoder()
                .setInputCol(inputCol)
                .setOutputCol(outputCol)
                .setDropLast(dropLast)
                ;
    }
    public static Dataset<Row> transform(OneHotEncoder oneHotEncoder,Dataset<Row> data){
        return oneHotEncoder.transform(data);
    }
}
