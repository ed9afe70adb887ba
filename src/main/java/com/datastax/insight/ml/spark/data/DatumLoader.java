package com.datastax.insight.ml.spark.data;

import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.core.entity.Cache;
import com.datastax.insight.core.entity.Datum;
import com.datastax.insight.spec.DataSetOperator;

import java.util.List;

import org.apache.spark.sql.DataFrameReader;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * Loads a registered data set (d_data_set, kept in the cache as "datum" when the flow starts).
 */
public class DatumLoader implements DataSetOperator {

    /**
     * The data set with this id, read from its path in the format its file name ends with: csv
     * (with a header row), json, parquet, orc, or txt / text (one string column).
     */
    @SuppressWarnings("unchecked")
    public static Dataset<Row> load(Long id) {
        Datum datum = ((List<Datum>) Cache.getCache("datum")).stream()
                .filter(d -> d.getId() == id)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no data set with id " + id));
        String fileName = datum.getFileName();
        String format = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        DataFrameReader reader = SparkContextBuilder.getSession().read();
        if (format.equals("csv")) {
            reader = reader.option("header", "true").option("inferSchema", "true");
        } else if (format.equals("txt")) {
            format = "text";
        }
        return reader.format(format).load(datum.getPath());
    }
}
