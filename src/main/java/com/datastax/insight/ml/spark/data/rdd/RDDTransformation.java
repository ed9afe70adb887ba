/*
 * Static helpers over JavaRDD in three groups: parsers that turn delimited text lines into MLlib
 * dense vectors or labeled points, transformations that return new RDDs lazily, and actions such
 * as collect, count and take that run a job and bring results to the driver. Several methods take
 * a semicolon-separated string (weights, partition ids) and parse it into a numeric array before
 * calling Spark. The parsing lambdas are cast to Function & Serializable so Spark can ship them to
 * executors.
 */
package com.datastax.insight.ml.spark.data.rdd;

import com.datastax.insight.spec.RDDOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

public class RDDTransformation implements RDDOperator {

    public static JavaRDD<Vector> denseVector(JavaRDD<String> rdd, String delimiter) {
        // The delimiter is a regex for String.split, and a null or empty one falls back to ";".
        // The check runs inside the lambda for each line. "1.0;2.5;3" becomes the vector [1.0,
        // 2.5, 3.0]. Any non-numeric field makes parseDouble throw NumberFormatException when the
        // job runs.
        JavaRDD<Vector> vectors = rdd.map((Function<String, Vector> & Serializable) line -> {
            String delim = delimiter;
            if (delim == null || delim.length() == 0) {
                delim = ";";
            }
            String[] sarray = line.split(delim);
            double[] values = new double[sarray.length];
            for (int i = 0; i < sarray.length; i++) {
                values[i] = Double.parseDouble(sarray[i]);
            }
            return Vectors.dense(values);
        });

        return vectors;
    }

    public static JavaRDD<LabeledPoint> lpRDD(JavaRDD<String> rdd, String delimiter) {
        JavaRDD<LabeledPoint> labeledPoints = rdd.map((Function<String, LabeledPoint> & Serializable) line -> {
            String delim = delimiter;
            if(delim==null||delim.length()==0){
                delim = ";";
            }

            // first field is the label, the rest are the features
            String[] sarray = line.split(delim);
            // For "3;1;2" the label is 3 and the features are [1, 2]. A line holding only a label,
            // e.g. "5", gives an empty feature vector. Math.max keeps the array size from going
            // negative.
            double[] values = new double[Math.max(sarray.length - 1, 0)];
            for (int i = 1; i < sarray.length; i++) {
                values[i - 1] = Double.parseDouble(sarray[i]);
            }
            return new LabeledPoint(Double.parseDouble(sarray[0]), Vectors.dense(values));
        });

        return labeledPoints;
    }

    public static JavaRDD<LabeledPoint>[] split(JavaRDD<LabeledPoint> data, String weights){
        // "0.7;0.3" gives two RDDs holding about 70% and 30% of the rows. Spark normalizes weights
        // that do not sum to 1.
        String[] texts = weights.split(";");
        double[] ws = new double[texts.length];
        for(int i=0;i<ws.length;i++){
            ws[i] = Double.parseDouble(texts[i]);
        }
        return data.randomSplit(ws);
    }

    public static <T> JavaRDD<T> distinct(JavaRDD<T> rdd, int numPartitions){
        // A count of zero or less falls back to Spark's default partitioning for the deduplicating
        // shuffle.
        if(numPartitions>0){
            return rdd.distinct(numPartitions);
        }else{
            return rdd.distinct();
        }
    }

    public static <T> JavaRDD<T> coalesce(JavaRDD<T> rdd, int numPartitions, boolean shuffle){
        return rdd.coalesce(numPartitions, shuffle);
    }

    public static <T> JavaRDD<T>  repartition(JavaRDD<T> rdd, int numPartitions){
        return rdd.repartition(numPartitions);
    }

    public static <T> JavaRDD<T>  sample(JavaRDD<T> rdd, boolean withReplacement, double fraction, long seed){
        return rdd.sample(withReplacement, fraction, seed);
    }

    public static <T> JavaRDD<T>  union(JavaRDD<T> rdd, JavaRDD<T> other){
        return rdd.union(other);
    }

    public static <T> JavaRDD<T> intersection(JavaRDD<T> rdd, JavaRDD<T> other){
        return rdd.intersection(other);
    }

    public static <T> JavaRDD<T> subtract(JavaRDD<T> rdd, JavaRDD<T> other, int numPartitions){
        return rdd.subtract(other, numPartitions);
    }

    public static <T> JavaRDD<T> setName(JavaRDD<T> rdd, String name){
        return rdd.setName(name);
    }

    public static <T> JavaRDD<List<T>> glom(JavaRDD<T> rdd){
        return rdd.glom();
    }

    /**
     * The varargs are copied into a List because rdd.pipe(List) takes the command and its
     * arguments as one list. Each partition's elements are written line by line to the external
     * process, and its output lines form the result.
     */
    public static JavaRDD<String> pipe(JavaRDD<String> rdd, String... command){
        List<String> list = new ArrayList<>();
        for(String c: command){
            list.add(c);
        }
        return rdd.pipe(list);
    }

    public static <T> JavaPairRDD<T, Long> zip(JavaRDD<T> rdd, String type){
        // "uniqueid" pairs each element with a unique but not contiguous id and needs no extra
        // job. "index" gives consecutive indexes from 0 and runs a job to count the partitions.
        // Any other type yields null.
        if(type.equals("uniqueid")) {
            return rdd.zipWithUniqueId();
        }
        else if(type.equals("index")) {
            return rdd.zipWithIndex();
        }else{
            return null;
        }
    }

    public static <T>  List<T> collect(JavaRDD<T> rdd){
        return rdd.collect();
    }

    public static <T> List<T>[] collectPartitions(JavaRDD<T> rdd, String pid){
        // "0;2" collects partitions 0 and 2 and returns one list per id, in the order given.
        String[] pids = pid.split(";");
        int[] partitionIds = new int[pids.length];
        for(int i=0;i<pids.length;i++){
            partitionIds[i] = Integer.parseInt(pids[i]);
        }

        return rdd.collectPartitions(partitionIds);

    }

    /**
     * The return type depends on the flags: a Map of value counts, a Long total, or a
     * PartialResult when timeout (milliseconds) is positive. The approximate result holds bounds
     * at the given confidence, e.g. 0.95.
     */
    public static <T> Object count(JavaRDD<T> rdd, boolean byValue, long timeout, double confidence){
        if(byValue) {
            if (timeout > 0) {
                return rdd.countByValueApprox(timeout, confidence);
            } else {
                return rdd.countByValue();
            }
        }else{
            if(timeout>0){
                return rdd.countApprox(timeout,confidence);
            }else {
                return rdd.count();
            }
        }
    }

    public static <T> List<T> take(JavaRDD<T> rdd, int num){
        return rdd.take(num);
    }

    public static <T> List<T> takeOrdered(JavaRDD<T> rdd, int num){
        return rdd.takeOrdered(num);
    }

    public static <T> List<T> top(JavaRDD<T> rdd, int num){
        return rdd.top(num);
    }

    public static <T> List<T> takeSample(JavaRDD<T> rdd, boolean withReplacement, int num, long seed){
        return rdd.takeSample(withReplacement, num, seed);
    }

    public static  <T>  T first(JavaRDD<T> rdd){
        return rdd.first();
    }


}
