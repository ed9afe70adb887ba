/*
 * Exposes Spark RDD operations as static methods, each tagged with an InsightComponent annotation
 * giving its name, icon and order, and with InsightComponentArg annotations describing each
 * parameter. Two parsing methods turn delimited text lines into MLlib dense vectors or labelled
 * points. The split method then divides labelled points by weights, so text can flow through
 * vectorising and splitting into separate sets. The remaining methods are thin wrappers.
 * Transformations return new lazy RDDs, while collect, count, take and similar actions run a Spark
 * job and return results on the driver. No state is kept between calls.
 */
package com.datastax.data.prepare.spark.rdd;

import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.RDDOperator;

import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

public class RDDTransformation implements RDDOperator {

    /**
     * Parses each line into an MLlib dense vector with one double per field; the mapping is lazy,
     * so a bad number only fails when an action runs.
     */
    @InsightComponent(name = "RDD 向量化", description = "向量化", icon = "arrows", order = 500206)
    public static JavaRDD<Vector> denseVector(@InsightComponentArg(name = "rdd", description = "操作数据", externalInput = true) JavaRDD<String> rdd,
                                              @InsightComponentArg(name = "delimiter", description = "分隔符", defaultValue = ";") String delimiter) {
        JavaRDD<Vector> vectors = rdd.map((String value) -> {
            // A null or empty delimiter falls back to a semicolon, resolved per record inside the
            // closure.
            String delim = delimiter;
            if (delim == null || delim.length() == 0)
                delim = ";";
            // String.split treats the delimiter as a regular expression and drops trailing empty
            // fields, so "1.5;2;3;" yields the vector [1.5, 2.0, 3.0].
            String[] sarray = value.split(delim);
            double[] values = new double[sarray.length];
            for (int i = 0; i < sarray.length; i++)
                values[i] = Double.parseDouble(sarray[i]);
            return Vectors.dense(values);
        });
        return vectors;
    }

    /**
     * Parses each line as a labelled point: the first field is the label and the remaining fields
     * are the features.
     */
    @InsightComponent(name = "RDD LabeledPoint化", description = "LabeledPoint化", icon = "arrows", order = 500207)
    public static JavaRDD<LabeledPoint> lpRDD(@InsightComponentArg(name = "rdd", description = "操作数据", externalInput = true) JavaRDD<String> rdd,
                                              @InsightComponentArg(name = "delimiter", description = "分隔符", defaultValue = ";") String delimiter) {
        JavaRDD<LabeledPoint> labeledPoints = rdd.map((String value) -> {
            String delim = delimiter;
            if (delim == null || delim.length() == 0)
                delim = ";";
            String[] sarray = value.split(delim);
            // One slot fewer than the field count because field 0 is the label; "1;0.5;2" gives
            // label 1.0 and features [0.5, 2.0].
            double[] values = new double[sarray.length - 1];
            for (int i = 1; i < sarray.length; i++)
                values[i - 1] = Double.parseDouble(sarray[i]);
            return new LabeledPoint(Double.parseDouble(sarray[0]), Vectors.dense(values));
        });
        return labeledPoints;
    }

    /**
     * Randomly splits labelled points into one RDD per weight, in the order the weights are
     * listed.
     */
    @InsightComponent(name = "RDD Split", description = "Split", icon = "square-o", order = 500502)
    public static JavaRDD<LabeledPoint>[] split(@InsightComponentArg(name = "rdd", description = "需要处理的数据RDD", externalInput = true, defaultValue = "${output}._1") JavaRDD<LabeledPoint> data,
                                                @InsightComponentArg(name = "weights", description = "风格比例，用分号隔开") String weights) {
        // Weights are semicolon-separated; Spark normalises them when they do not sum to 1, so
        // "3;1" gives roughly 75% and 25% of the data.
        String[] texts = weights.split(";");
        double[] ws = new double[texts.length];
        for (int i = 0; i < ws.length; i++)
            ws[i] = Double.parseDouble(texts[i]);
        return data.randomSplit(ws);
    }

    /**
     * Removes duplicate elements, which requires a shuffle.
     */
    @InsightComponent(name = "RDD Distinct", description = "Distinct", icon = "arrows", order = 50010302)
    public static <T> JavaRDD<T> distinct(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                          @InsightComponentArg(name = "numPartitions", description = "numPartitions", defaultValue = "0") int numPartitions) {
        // Only a positive count overrides the partition count; the default 0, or any negative
        // value, keeps the partitioning chosen by distinct() with no argument.
        if (numPartitions > 0) {
            return rdd.distinct(numPartitions);
        }
        return rdd.distinct();
    }

    /**
     * Changes the number of partitions; without shuffle Spark can only merge partitions, so asking
     * for more than exist leaves the count unchanged.
     */
    @InsightComponent(name = "RDD Coalesce", description = "Coalesce", icon = "arrows", order = 50010507)
    public static <T> JavaRDD<T> coalesce(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                          @InsightComponentArg(name = "numPartitions", description = "numPartitions") int numPartitions,
                                          @InsightComponentArg(name = "shuffle", description = "shuffle") boolean shuffle) {
        return rdd.coalesce(numPartitions, shuffle);
    }

    /**
     * Always shuffles, so it can raise or lower the partition count.
     */
    @InsightComponent(name = "RDD Repartition", description = "Repartition", icon = "arrows", order = 50010508)
    public static <T> JavaRDD<T> repartition(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                             @InsightComponentArg(name = "numPartitions", description = "numPartitions") int numPartitions) {
        return rdd.repartition(numPartitions);
    }

    /**
     * Lazily samples elements; fraction is the expected share of elements without replacement, or
     * the expected number of times each element is chosen with replacement, and a fixed seed
     * repeats the same sample.
     */
    @InsightComponent(name = "RDD Sample", description = "Sample", icon = "arrows", order = 500101)
    public static <T> JavaRDD<T> sample(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                        @InsightComponentArg(name = "withReplacement", description = "withReplacement") boolean withReplacement,
                                        @InsightComponentArg(name = "fraction", description = "fraction") double fraction,
                                        @InsightComponentArg(name = "seed", description = "seed") long seed) {
        return rdd.sample(withReplacement, fraction, seed);
    }

    /**
     * Concatenates both RDDs without removing duplicates.
     */
    @InsightComponent(name = "RDD Union", description = "Union", icon = "arrows", order = 50010506)
    public static <T> JavaRDD<T> union(@InsightComponentArg(name = "left", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                       @InsightComponentArg(name = "right", description = "操作RDD") JavaRDD<T> other) {
        return rdd.union(other);
    }

    /**
     * Keeps elements present in both RDDs; the result has no duplicates and requires a shuffle.
     */
    @InsightComponent(name = "RDD Intersection", description = "Intersection", icon = "arrows", order = 50010509)
    public static <T> JavaRDD<T> intersection(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                              @InsightComponentArg(name = "other", description = "操作RDD") JavaRDD<T> other) {
        return rdd.intersection(other);
    }

    /**
     * Keeps elements of the first RDD that are absent from the second, writing the result into
     * numPartitions partitions.
     */
    @InsightComponent(name = "RDD Subtract", description = "Subtract", icon = "arrows", order = 50010510)
    public static <T> JavaRDD<T> subtract(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                          @InsightComponentArg(name = "other", description = "操作RDD") JavaRDD<T> other,
                                          @InsightComponentArg(name = "numPartitions", description = "numPartitions") int numPartitions) {
        return rdd.subtract(other, numPartitions);
    }

    /**
     * Sets the display name on the same RDD and returns it, so the call can be chained.
     */
    @InsightComponent(name = "RDD 设置名称", description = "设置名称", icon = "arrows", order = 50010805)
    public static <T> JavaRDD<T> setName(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                         @InsightComponentArg(name = "name", description = "名称") String name) {
        return rdd.setName(name);
    }

    /**
     * Turns each partition into a single list, so the result has one element per partition.
     */
    @InsightComponent(name = "RDD Glom", description = "Glom", icon = "arrows", order = 500208)
    public static <T> JavaRDD<List<T>> glom(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd) {
        return rdd.glom();
    }

    /**
     * Runs the given command once per partition, feeding each element as a line to its standard
     * input and returning its output lines as elements.
     */
    @InsightComponent(name = "RDD Pipe", description = "Pipe", icon = "arrows", order = 500210)
    public static JavaRDD<String> pipe(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<String> rdd,
                                       @InsightComponentArg(name = "commands", description = "commands") String... command) {
        // The first argument is the program and the rest are its arguments; passing them as a list
        // means no shell splitting is applied.
        List<String> list = new ArrayList<>();
        for (String c : command)
            list.add(c);
        return rdd.pipe(list);
    }

    /**
     * Pairs each element with a Long identifier, chosen by type.
     */
    @InsightComponent(name = "RDD Zip", description = "Zip", icon = "arrows", order = 500209)
    public static <T> JavaPairRDD<T, Long> zip(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                               @InsightComponentArg(name = "type", description = "类型", items = "uniqueid;index") String type) {
        // uniqueid needs no Spark job but can leave gaps between ids; index gives consecutive
        // 0-based positions but starts a job when there is more than one partition.
        if (type.equals("uniqueid"))
            return rdd.zipWithUniqueId();
        if (type.equals("index"))
            return rdd.zipWithIndex();
        // Matching is case-sensitive; any other value returns null.
        return null;
    }

    /**
     * Action that pulls every element back to the driver, so the whole RDD must fit in driver
     * memory.
     */
    @InsightComponent(name = "RDD Collect", description = "Collect", icon = "arrows", order = 500211)
    public static <T> List<T> collect(@InsightComponentArg(name = "rdd", description = "操作数据集", externalInput = true) JavaRDD<T> rdd) {
        return rdd.collect();
    }

    /**
     * Collects only the listed partitions, returning one list per id in the order given.
     */
    @InsightComponent(name = "RDD CollectPartitions", description = "CollectPartitions", icon = "arrows", order = 500212)
    public static <T> List<T>[] collectPartitions(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                                  @InsightComponentArg(name = "partitionIds", description = "partitionIds") String pid) {
        // Ids are semicolon-separated integers; "0;2" collects partitions 0 and 2.
        String[] pids = pid.split(";");
        int[] partitionIds = new int[pids.length];
        for (int i = 0;i < pids.length; i++)
            partitionIds[i] = Integer.parseInt(pids[i]);
        return rdd.collectPartitions(partitionIds);
    }

    /**
     * Returns Object because the four branches yield different types: a partial result of counts
     * per value, a map from value to count, a partial result holding a bounded count, or a boxed
     * long.
     */
    @InsightComponent(name = "RDD Count", description = "Count", icon = "arrows", order = 50010401)
    public static <T> Object count(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                   @InsightComponentArg(name = "byValue", description = "byValue", externalInput = true) boolean byValue,
                                   @InsightComponentArg(name = "timeout", description = "近似计算的timeout", defaultValue = "0") long timeout,
                                   @InsightComponentArg(name = "confidence", description = "confidence") double confidence) {
        // byValue counts the occurrences of each distinct element instead of the total.
        if (byValue) {
            // A positive timeout, in milliseconds, switches to approximate counting that returns
            // the estimate available at that time with the given confidence; zero or a negative
            // value runs an exact count.
            if (timeout > 0)
                return rdd.countByValueApprox(timeout, confidence);
            else
                return rdd.countByValue();
        } else {
            // The same timeout rule applies to the total count.
            if (timeout > 0)
                return rdd.countApprox(timeout, confidence);
            else
                return rdd.count();
        }
    }

    /**
     * Returns up to num elements taken from the first partitions, without sorting.
     */
    @InsightComponent(name = "RDD Take", description = "Take", icon = "arrows", order = 50010105)
    public static <T> List<T> take(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                   @InsightComponentArg(name = "num", description = "num") int num) {
        return rdd.take(num);
    }

    /**
     * Returns the num smallest elements by natural ordering, in ascending order.
     */
    @InsightComponent(name = "RDD TakeOrdered", description = "TakeOrdered", icon = "arrows", order = 50010106)
    public static <T> List<T> takeOrdered(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                          @InsightComponentArg(name = "num", description = "num") int num) {
        return rdd.takeOrdered(num);
    }

    /**
     * Returns the num largest elements by natural ordering, in descending order.
     */
    @InsightComponent(name = "RDD Top", description = "Top", icon = "arrows", order = 50010107)
    public static <T> List<T> top(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                  @InsightComponentArg(name = "num", description = "num") int num) {
        return rdd.top(num);
    }

    /**
     * Returns a fixed-size random sample as a list on the driver, unlike sample, which returns an
     * RDD.
     */
    @InsightComponent(name = "RDD TakeSample", description = "TakeSample", icon = "arrows", order = 500102)
    public static <T> List<T> takeSample(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd,
                                         @InsightComponentArg(name = "withReplacement", description = "withReplacement") boolean withReplacement,
                                         @InsightComponentArg(name = "num", description = "num") int num,
                                         @InsightComponentArg(name = "seed", description = "seed") long seed) {
        return rdd.takeSample(withReplacement, num, seed);
    }

    /**
     * Returns the first element; Spark throws an exception on an empty RDD.
     */
    @InsightComponent(name = "RDD First", description = "First", icon = "arrows", order = 50010108)
    public static <T> T first(@InsightComponentArg(name = "rdd", description = "操作RDD", externalInput = true) JavaRDD<T> rdd) {
        return rdd.first();
    }
}
