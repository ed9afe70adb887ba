/*
 * Static wrappers that forward each call to one Spark Dataset method and return its result, so
 * operations can be invoked by method name with plain arguments. The overloads marked @Transformal
 * take a single string of semicolon-separated names or expressions, split it with
 * String.split(";") and pass the array on; their varargs twins take the array form directly. When
 * Java code passes exactly one extra String, the compiler picks the non-varargs overload first, so
 * select(ds, "a", "b;c") splits "b;c", while select(ds, "a") goes to the selectExpr form. Except
 * show, each method builds a new Dataset, JavaRDD or array without running a job.
 */
package com.datastax.insight.ml.spark.data.dataset;

import com.datastax.insight.spec.Operator;
import com.google.common.base.Strings;

import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.api.java.function.MapPartitionsFunction;
import org.apache.spark.sql.Column;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoder;
import org.apache.spark.sql.Row;

import scala.Tuple2;

public class DataSetTransformation implements Operator {
    /**
     * dataset.join.
     */
    public static <T> Dataset<Row> join(Dataset<T> left, Dataset<T> right,
                                        Column joinExprs, String joinType) {
        return left.join(right, joinExprs, joinType);
    }

    /**
     * dataset.join on equal key columns.
     */
    public static <T> Dataset<Row> join(Dataset<T> left, Dataset<T> right, String keyLeft, String keyRight, String joinType) {
        // Each key is taken from its own side, so both keys may have the same name.
        return left.join(right, left.col(keyLeft).equalTo(right.col(keyRight)), joinType);
    }

    /**
     * Unlike join, keeps both sides typed: each result element is a Tuple2 pairing the matching
     * left object with the right object, rather than one flattened Row.
     */
    public static <T, U> Dataset<Tuple2<T, U>> joinWith(Dataset<T> left, Dataset<U> right,
                                                        Column joinExprs, String joinType){
        return left.joinWith(right, joinExprs, joinType);
    }

    /**
     * dataset.randomSplit.
     */
    public static <T> Dataset<T>[] split(Dataset<T> dataSet, double[] weights) {
        return dataSet.randomSplit(weights);
    }

    /**
     * dataset.union.
     */
    public static <T> Dataset<T> union(Dataset<T> ds1, Dataset<T> ds2) {
        return ds1.union(ds2);
    }

    /**
     * dataset.as
     */
    public static <T, U> Dataset<U> as(Dataset<T> dataset, Encoder<U> u) {
        return dataset.as(u);
    }

    /**
     * dataset.alias.
     */
    @Transformal
    public static <T> Dataset<T> alias(Dataset<T> dataset, String alias) {
        // Dataset.as(String) only sets an alias name, used to qualify column references such as
        // "alias.col" after a self-join. It differs from as(Encoder), which changes the element
        // type.
        return dataset.as(alias);
    }

    /**
     * dataset.sort
     */
    public static <T> Dataset<T> sort(Dataset<T> dataset, String col, String... cols) {
        return dataset.sort(col, cols);
    }

    /**
     * dataset.sort
     */
    @Transformal
    public static <T> Dataset<T> sort(Dataset<T> dataset, String col, String cols) {
        // With col "a" and cols "b;c", rows are ordered by a, then b, then c. Trailing empty
        // pieces are dropped by split, so "b;" gives just b.
        String[] columns = cols.split(";");
        return dataset.sort(col, columns);
    }

    /**
     * dataset.sortWithinPartitions.
     */
    public static <T> Dataset<T> sortWithinPartitions(Dataset<T> dataset, String col, String... cols) {
        return dataset.sortWithinPartitions(col, cols);
    }

    /**
     * dataset.sortWithinPartitions.
     */
    @Transformal
    public static <T> Dataset<T> sortWithinPartitions(Dataset<T> dataset, String col, String cols) {
        // Each partition is sorted on its own; rows are not moved between partitions, so there is
        // no global order.
        String[] columns = cols.split(";");
        return dataset.sortWithinPartitions(col, columns);

    }

    /**
     * dataset.orderBy.
     */
    public static <T> Dataset<T> orderBy(Dataset<T> dataset, String col, String... cols) {
        return dataset.orderBy(col, cols);
    }

    /**
     * dataset.orderBy.
     */
    @Transformal
    public static <T> Dataset<T> orderBy(Dataset<T> dataset, String col, String cols) {
        String[] columns = cols.split(";");
        return dataset.orderBy(col, columns);

    }

    /**
     * dataset.select
     */
    @Transformal
    public static <T> Dataset<Row> select(Dataset<T> dataset, String col, String cols) {
        // select(ds, "a", "b;c") selects columns a, b and c in that order.
        String[] columns = cols.split(";");
        return dataset.select(col, columns);

    }

    /**
     * dataset.select.
     */
    public static <T> Dataset<Row> select(Dataset<T> dataset, String col, String... cols) {
        return dataset.select(col, cols);
    }

    /**
     * dataset.selectExpr
     */
    public static <T> Dataset<Row> select(Dataset<T> dataset, String... exprs) {
        return dataset.selectExpr(exprs);
    }

    /**
     * dataset.selectExpr
     */
    @Transformal
    public static <T> Dataset<Row> select(Dataset<T> dataset, String exprs) {
        // Each piece is a SQL expression, e.g. "x + 1 as y;z" gives two output columns. An
        // expression cannot itself contain a semicolon, because it would be cut there.
        String[] expressions = exprs.split(";");
        return dataset.selectExpr(expressions);
    }

    /**
     * dataset.filter
     */
    @Transformal
    public static <T> Dataset<T> filter(Dataset<T> dataset, String expr) {
        // expr is a SQL condition string such as "age > 21"; where below takes the same kind of
        // string.
        return dataset.filter(expr);
    }

    /**
     * dataset.where
     */
    @Transformal
    public static <T> Dataset<T> where(Dataset<T> dataset, String expr) {
        return dataset.where(expr);
    }

    /**
     * dataset.agg
     */
    public static <T> Dataset<Row> agg(Dataset<T> dataset, Map<String, String> map) {
        // Keys are column names and values aggregate function names, e.g. {"age":"max"} gives one
        // row with max(age). A map can hold only one function per column.
        return dataset.agg(map);
    }

    /**
     * dataset.limit
     */
    @Transformal
    public static <T> Dataset<T> limit(Dataset<T> dataset, int n) {
        return dataset.limit(n);
    }

    /**
     * dataset.intersect
     */
    public static <T> Dataset<T> intersect(Dataset<T> dataset1, Dataset<T> dataset2) {
        return dataset1.intersect(dataset2);
    }

    /**
     * dataset.except
     */
    public static <T> Dataset<T> except(Dataset<T> dataset1, Dataset<T> dataset2) {
        return dataset1.except(dataset2);
    }

    /**
     * dataset.withColumnRenamed
     */
    @Transformal
    public static <T> Dataset<Row> withColumnRenamed(Dataset<T> dataset, String existingName, String newName) {
        return dataset.withColumnRenamed(existingName, newName);
    }

    /**
     * dataset.drop
     */
    public static <T> Dataset<Row> drop(Dataset<T> dataset, String... cols) {
        return dataset.drop(cols);
    }

    /**
     * dataset.dropDuplicates
     */
    @Transformal
    public static <T> Dataset<T> dropDuplicates(Dataset<T> dataset) {
        return dataset.dropDuplicates();
    }

    /**
     * dataset.dropDuplicates
     */
    @Transformal
    public static <T> Dataset<T> dropDuplicates(Dataset<T> dataset, String cols) {
        // A null or empty cols means duplicates are judged on all columns; otherwise only on the
        // listed ones, e.g. "id;name".
        if(Strings.isNullOrEmpty(cols)){
            return dataset.dropDuplicates();
        }else {
            String[] columns = cols.split(";");
            return dataset.dropDuplicates(columns);
        }
    }

    /**
     * dataset.map.
     */
    public static <T, U> Dataset<U> map(Dataset<T> dataset, MapFunction<T, U> func, Encoder<U> u) {
        return dataset.map(func, u);
    }

    /**
     * dataset.mapPartitions
     */
    public static <T, U> Dataset<U> mapPartitions(Dataset<T> dataset, MapPartitionsFunction<T, U> func, Encoder<U> u) {
        return dataset.mapPartitions(func, u);
    }

    /**
     * dataset.flatMap
     */
    public static <T, U> Dataset<U> flatMap(Dataset<T> dataset, FlatMapFunction<T, U> func, Encoder<U> u) {
        return dataset.flatMap(func, u);
    }

    /**
     * dataset.repartition
     */
    @Transformal
    public static <T> Dataset<T> repartition(Dataset<T> dataset, int n) {
        // repartition shuffles all rows into n partitions, while coalesce below merges existing
        // partitions without a full shuffle.
        return dataset.repartition(n);
    }

    /**
     * dataset.coalesce
     */
    @Transformal
    public static <T> Dataset<T> coalesce(Dataset<T> dataset, int n) {
        return dataset.coalesce(n);
    }

    /**
     * dataset.toJavaRDD
     */
    @Transformal
    public static <T> JavaRDD<T> toJavaRDD(Dataset<T> dataset) {
        return dataset.toJavaRDD();
    }

    /**
     * dataset.toJSON
     */
    @Transformal
    public static <T> Dataset<String> toJSON(Dataset<T> dataset) {
        return dataset.toJSON();
    }

    /**
     * dataset.toDF
     */
    @Transformal
    public static <T> Dataset<Row> toDF(Dataset<T> dataset) {
        return dataset.toDF();
    }

    /**
     * dataset.toDF.
     */
    public static <T> Dataset<Row> toDF(Dataset<T> dataset, String[] cols) {
        return dataset.toDF(cols);
    }

    /**
     * dataset.toDF.
     */
    @Transformal
    public static <T> Dataset<Row> toDF(Dataset<T> dataset, String cols) {
        // Renames columns by position. Spark requires the split to yield exactly as many names as
        // the Dataset has columns.
        String[] columns = cols.split(";");
        return dataset.toDF(columns);

    }

    /**
     * Casts the given columns to the given type.
     */
    @Deprecated
    public static <T> Dataset<Row> cast(Dataset<T> dataset, String column, String type) {
        String[] columns = column.split(";");

        // withColumn with an existing name replaces that column, so each listed column is cast in
        // place and the calls are chained through rs. For "a;b" and "double", the result has a and
        // b as doubles. rs stays null only when the split yields no names, e.g. for ";", and then
        // the untouched Dataset is returned as rows.
        Dataset<Row> rs = null;
        for (String c : columns
        ) {
            if (rs == null) {
                rs = dataset.withColumn(c, dataset.col(c).cast(type));
            } else {
                rs = rs.withColumn(c, dataset.col(c).cast(type));
            }
        }

        return rs == null ? dataset.toDF() : rs;
    }

    /**
     * dataset.show
     */
    public static void show(Dataset data, Integer numRows, Integer truncate) {
        // A null numRows uses Spark's default of 20 rows with long values truncated, and then
        // truncate is ignored. Otherwise a null truncate uses Spark's default truncation. A
        // truncate value is the maximum number of characters shown per cell.
        if(numRows == null){
            data.show();
        }else if(truncate == null){
            data.show(numRows.intValue());
        }else{
            data.show(numRows.intValue(),truncate.intValue());
        }
    }
}
