package com.datastax.insight.ml.spark.mllib.statistics;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Matrix;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.stat.KernelDensity;
import org.apache.spark.mllib.stat.Statistics;

public class StatisticsUtils {

    /**
     * Correlation
     * 按指定方法计算向量 RDD 的相关性矩阵
     */
    public static Matrix correlation(JavaRDD<Vector> vectors, String method) {
        //“pearson” or “spearman” for a Pearson or Spearman correlation.
        return Statistics.corr(JavaRDD.toRDD(vectors), method);
    }


    /**
     * density estimation
     *
     * KernelDensity to estimate density from an RDD of samples.
     * @param data
     * @param values
     * @param bandwidth
     * @return
     */
    public static double[] estimateDensity(JavaRDD<String> data, double[] values, double bandwidth) {
        JavaRDD<Double> pData = data.map(new Function<String, Double>() {
            @Override
            public Double call(String v) throws Exception {
                // Any line that is not a number throws NumberFormatException when the job runs.
                return Double.parseDouble(v);
            }
        });
        // Uses a Gaussian kernel; bandwidth must be positive.
        KernelDensity kd = new KernelDensity().setSample(pData).setBandwidth(bandwidth);
        // The output has one density for each entry in values, in the same order.
        double[] densities = kd.estimate(values);
        return densities;
    }

}
