package com.datastax.insight.ml.spark.data.dataset;

import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.DataSetOperator;

import java.util.regex.Pattern;

import org.apache.spark.sql.Column;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.functions;

/**
 * Reads files into a Dataset.
 */
public class DataSetLoader implements DataSetOperator {

    /**
     * The rows of the files at path in the given format (csv, json, parquet, orc, text...); csv
     * columns are strings.
     */
    public static Dataset<Row> file(String type, String path) {
        return SparkContextBuilder.getSession().read().format(type).load(path);
    }

    /**
     * The same with a field delimiter. Spark's csv reader takes one character only, so with a longer
     * delimiter (such as "::") the lines are split on it as text, into string columns _c0, _c1...
     * as many as the first line has.
     */
    public static Dataset<Row> file(String type, String path, String delimiter) {
        if (delimiter.length() == 1) {
            return SparkContextBuilder.getSession().read().format(type).option("sep", delimiter).load(path);
        }
        Dataset<Row> lines = SparkContextBuilder.getSession().read().format("text").load(path);
        String regex = Pattern.quote(delimiter);
        Column[] columns = new Column[lines.first().getString(0).split(regex).length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = functions.split(lines.col("value"), regex).getItem(i).as("_c" + i);
        }
        return lines.select(columns);
    }
}
