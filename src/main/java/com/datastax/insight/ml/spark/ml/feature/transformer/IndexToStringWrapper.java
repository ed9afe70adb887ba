/*
 * Converts a column of numeric label indices back to label strings with Spark's IndexToString. The
 * labels come either as semicolon-separated text or as an array. transform applies a configured
 * converter, which needs no fitting.
 */
package com.datastax.insight.ml.spark.ml.feature.transformer;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.feature.IndexToString;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class IndexToStringWrapper implements DataSetOperator {
    public static IndexToString getOperator(String inputCol,
                                           String outputCol,
                                           String labels){
        IndexToString labelConverter =new IndexToString()
                .setInputCol(inputCol)
                .setOutputCol(outputCol);
        // With the labels "cat;dog", index 0.0 becomes "cat" and 1.0 becomes "dog". String.split
        // drops trailing empty pieces, so "cat;dog;" also gives two labels.
        if(!Strings.isNullOrEmpty(labels)){
            String[] labelArray=labels.split(";");
            labelConverter.setLabels(labelArray);
        }
        return labelConverter;
    }

    public static IndexToString getOperator(String inputCol,
                                            String outputCol,
                                            String[] labels){
        IndexToString labelConverter =new IndexToString()
                .setInputCol(inputCol)
                .setOutputCol(outputCol);
        // A null array, like null or empty text in the other overload, leaves the labels unset.
        // Spark then takes them from the input column's metadata.
        if(labels != null){
            labelConverter.setLabels(labels);
        }
        return labelConverter;
    }

    public static Dataset<Row> transform(IndexToString indexToString, Dataset<Row> data){
        return indexToString.transform(data);
    }
}
