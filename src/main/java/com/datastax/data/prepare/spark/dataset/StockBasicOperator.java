/*
 * Checks the arguments for a hierarchical clustering step over a table of pairwise similarities,
 * then hands the frame, the three column names, both limits and a temporary path to
 * ItemSetMiner.similarityMerge using the shared Spark session.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.SparkSession;

public class StockBasicOperator implements Operator{

    @InsightComponent(name="层次聚类", description = "层次聚类")
    public static <T> Dataset<T> hierClusteringAlgo(@InsightComponentArg(externalInput = true, name="数据集", description = "数据集") Dataset<T> data,
                                                    @InsightComponentArg(name="x列列名", description = "x列") String xColumn,
                                                    @InsightComponentArg(name="y列列名", description = "y列") String yColumn,
                                                    @InsightComponentArg(name="相似度列列名", description = "相似度列") String simColumn,
                                                    @InsightComponentArg(name="阀值", description = "用于停止层次聚类的阀值") double threshold,
                                                    @InsightComponentArg(name="最小相似度", description = "最小相似度") double minSimilarity,
                                                    @InsightComponentArg(name="临时文件路径", description = "存放临时文件，路径限定为hdfs路径",
                                                            defaultValue = "${MISC_FOLDER}") String tempPath) {
        // A null dataset is returned before any argument is checked, so bad arguments with null
        // data raise no error.
        if (data == null) return data;
        requireNonBlank(xColumn, "x列名为空");
        requireNonBlank(yColumn, "y列名为空");
        requireNonBlank(simColumn, "similarity列名为空");
        requireNonBlank(tempPath, "临时文件路径为空");
        // Zero is accepted for both limits; only negative values are rejected.
        if(threshold < 0)
            throw new IllegalArgumentException("threshold不能小于0");
        if(minSimilarity < 0)
            throw new IllegalArgumentException("min Similarity不能小于0");

        SparkSession spark = SparkContextBuilder.getSession();
        return (Dataset<T>) ItemSetMiner.similarityMerge(spark, data.toDF(), xColumn, yColumn, simColumn, threshold, minSimilarity, tempPath);
    }

    /**
     * Both null and whitespace-only text throw NullPointerException with the given message; for
     * example "  " trims to length zero and is rejected.
     */
    private static void requireNonBlank(String s, String msg) {
        if (s == null) throw new NullPointerException(msg);
        if (s.trim().length() == 0) throw new NullPointerException(msg);
    }
}
