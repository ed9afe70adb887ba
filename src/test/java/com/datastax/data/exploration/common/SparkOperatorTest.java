/*
 * Writes a CSV whose ten columns are built to land in different inferred types and reads it
 * through the Spark-based reader with several row limits. It stores the rows with their types,
 * reads both back, and checks that the shared Spark session is still running after the reads.
 */
package com.datastax.data.exploration.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.datastax.data.exploration.biz.datatable.DataType;
import com.datastax.insight.TestFlow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.javatuples.Pair;
import org.javatuples.Triplet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SparkOperatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A CSV read with Spark, stored with the types inferred from its distinct values. */
    @Test
    public void testIngestInfersTypes() throws Exception {
        StringBuilder csv = new StringBuilder("one,two,three,nineteen,twenty,dec,dt,d,t,w\n");
        // Row i from 0 to 19: one is always k, two has 2 values, three has 3, nineteen has 19 (i %
        // 19 repeats 0), twenty has 20 distinct integers, dec holds decimals, dt, d and t hold
        // date-time, date and time values, and w holds 20 distinct strings.
        for (int i = 0; i < 20; i++) {
            csv.append(String.format("k,%d,%d,%d,%d,%d.5,2020-01-01 10:00:%02d,2020-01-%02d,10:%02d,w%d\n",
                    i % 2, i % 3, i % 19, i, i, i, i + 1, i, i));
        }
        // A row of ten empty cells makes 21 data rows in all, so the counts below are 21.
        csv.append(",,,,,,,,,\n");
        File file = tmp.newFile("kinds.csv");
        Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        SparkSession spark = TestFlow.spark();

        // With a limit of 21, equal to the row count, only the count is filled and the rows come
        // back null; with 22 below, the rows are returned.
        Triplet<Long, String[], List<Row>> counted = SparkOperator.getData(true, file.getPath(), 21);
        assertEquals(21L, (long) counted.getValue0());
        assertNull(counted.getValue2());
        assertEquals(5, SparkOperator.sample(true, file.getPath(), 5).getValue1().size());
        Triplet<Long, String[], List<Row>> data = SparkOperator.getData(true, file.getPath(), 22);
        assertEquals(21, data.getValue2().size());
        assertFalse(spark.sparkContext().isStopped());

        DataOperator.writeDataAndType("/1/kinds", data.getValue1(), data.getValue2());
        Map<String, String> types = DataOperator.readType("/1/kinds");
        // Expected types in header order: the constant k is TEXT, 2 distinct values give BINOMIAL,
        // 3 and 19 give POLYNOMIAL, 20 distinct integers give INT, and 20 distinct strings give
        // TEXT.
        DataType[] expected = {DataType.TEXT, DataType.BINOMIAL, DataType.POLYNOMIAL, DataType.POLYNOMIAL,
                DataType.INT, DataType.DECIMAL, DataType.DATE_TIME, DataType.DATE, DataType.TIME, DataType.TEXT};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(data.getValue1()[i], expected[i].getName(), types.get(data.getValue1()[i]));
        }
        assertEquals(21, DataOperator.readEntireData("/1/kinds").size());

        // The two-argument overload returns every row with the same header as the limited read.
        Pair<String[], List<Row>> all = SparkOperator.getData(true, file.getPath());
        assertArrayEquals(data.getValue1(), all.getValue0());
        assertEquals(21, all.getValue1().size());
    }
}
