package com.datastax.data.exploration.common;

import java.util.List;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.javatuples.Pair;
import org.javatuples.Triplet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkOperator {
    private static final Logger logger = LoggerFactory.getLogger(SparkOperator.class);

    /**
     * return total collect data if it's size less than limit
     *
     * @param address file
     * @param limit   size limit
     * @return row's size, the columns and the data if it's size less than limit
     */
    public static synchronized Triplet<Long, String[], List<Row>> getData(boolean title, String address, long limit) {
        // getOrCreate returns the running session when there is one; only a session made here is
        // stopped in finally, since others share a running one. The calls run one at a time, so
        // none stops a session that another call made and still reads with.
        boolean shared = SparkSession.getDefaultSession().isDefined();
        SparkSession sparkSession = SparkSession.builder().appName("datastax-insight").master("local[*]").getOrCreate();
        try {
            Dataset<Row> dataset = getDataset(sparkSession, title, address);

            long count = dataset.count();
            // Rows are collected only when the count is strictly below limit; otherwise just the
            // count comes back, with columns and rows null.
            if (count < limit) {
                String[] columns = dataset.columns();
                List<Row> listRow = dataset.collectAsList();
                return new Triplet<>(count, columns, listRow);
            }

            return new Triplet<>(count, null, null);
        } catch (Exception e) {
            // Any read or count failure is reported as a count of 0 with null columns, the same
            // shape as an empty file.
            return new Triplet<>(0l, null, null);
        } finally {
            if (!shared) {
                sparkSession.stop();
                logger.info(sparkSession.hashCode() + " sparkSession stop!");
            }
        }
    }

    /**
     * data sample
     *
     * @return return the columns and sample data
     */
    public static synchronized Pair<String[], List<Row>> sample(boolean title, String address, int size) {
        boolean shared = SparkSession.getDefaultSession().isDefined();
        SparkSession sparkSession = SparkSession.builder().appName("datastax-insight").master("local[*]").getOrCreate();
        try {
            Dataset<Row> dataset = getDataset(sparkSession, title, address);

            String[] columns = dataset.columns();
            // Samples without replacement, so at most size rows come back and fewer when the file
            // has fewer rows.
            List<Row> listRow = dataset.javaRDD().takeSample(false, size);
            return new Pair<>(columns, listRow);
        } catch (Exception e) {
            // On failure both parts are null, not an empty array or list.
            return new Pair<>(null, null);
        } finally {
            if (!shared) {
                sparkSession.stop();
                logger.info(sparkSession.hashCode() + " sparkSession stop!");
            }
        }
    }

    private static Dataset<Row> getDataset(SparkSession sparkSession, boolean title, String address) {
        Dataset<Row> dataset;
        // With the header option the first line gives the column names; without it Spark names
        // them _c0, _c1, and so on.
        if (title) {
            dataset = sparkSession.read().option("header", "true").csv(address);
        } else {
            dataset = sparkSession.read().csv(address);
        }
        if (dataset == null) {
            logger.info("read dataset error!");
        }
        return dataset;
    }

    /**
     * get total data
     *
     * @return return the columns and total data
     */
    public static synchronized Pair<String[], List<Row>> getData(boolean title, String address) {
        boolean shared = SparkSession.getDefaultSession().isDefined();
        SparkSession sparkSession = SparkSession.builder().appName("datastax-insight").master("local[*]").getOrCreate();
        try {
            Dataset<Row> dataset = getDataset(sparkSession, title, address);

            String[] columns = dataset.columns();
            // Collects every row into driver memory with no size limit, unlike the limited
            // overload.
            List<Row> listRow = dataset.collectAsList();
            return new Pair<>(columns, listRow);
        } catch (Exception e) {
            return new Pair<>(null, null);
        } finally {
            if (!shared) {
                sparkSession.stop();
                logger.info(sparkSession.hashCode() + " sparkSession stop!");
            }
        }
    }
}
