/*
 * Reads delimited transaction lines, mines frequent itemsets with Spark's FP-Growth and, when a
 * positive confidence is given, prints the association rules derived from the model. The evaluate
 * method turns each line into a list of items inside a serializable lambda that Spark ships to
 * executors, trains the model and returns it whether or not rules were printed. The remaining
 * methods pass their arguments straight to FpGrowthApi, the Dataset variant after converting to a
 * DataFrame.
 */
package com.datastax.insight.ml.spark.mllib.association;

import com.datastax.insight.spec.RDDOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.fpgrowth.FpGrowthApi;
import org.apache.spark.mllib.fpm.AssociationRules;
import org.apache.spark.mllib.fpm.FPGrowth;
import org.apache.spark.mllib.fpm.FPGrowthModel;
import org.apache.spark.rdd.RDD;
import org.apache.spark.sql.Dataset;

/**
 * FPGrowthEvaluator
 *
 */
public class FPGrowthEvaluator implements RDDOperator {


    /**
     * @param rdd              lines of rdd
     * @param delimiter        Delimiter for cutting two dimensional arrays
     * @param minSupport       minimum support
     * @param numPartitions    Number of partitions for parallel computation
     * @param confidence       minimum confidence of the Association Rules
     * @return FPGrowthModel
     * @see org.apache.spark.mllib.fpm.FPGrowthModel
     * <p>
     * FPGrowth Evaluation Api
     */
    public static FPGrowthModel evaluate(JavaRDD<String> rdd, String delimiter, double minSupport, int numPartitions,
                                         double confidence) {

        /*create data RDD*/
        JavaRDD<List<String>> data = rdd.map((Function<String, List<String>> & Serializable) line -> {
                    // A null or empty delimiter falls back to ";". The value goes to String.split,
                    // so it is read as a regular expression: "a;b;c" gives [a, b, c].
                    String delim = delimiter;
                    if (delim == null || delim.length() == 0) {
                        delim = ";";//default
                    }
                    // Spark's FP-Growth rejects a transaction that repeats an item, so a line such
                    // as "a;a" makes the job fail.
                    List<String> list = new ArrayList<>();
                    String[] items = line.split(delim);
                    Collections.addAll(list, items);
                    return list;
                }
        );
        // minSupport is a fraction of all transactions. With 0.3 and 100 lines, an itemset must
        // appear in at least 30 of them to be kept.
        FPGrowthModel model = new FPGrowth()
                .setMinSupport(minSupport)
                .setNumPartitions(numPartitions)
                .run(data);

        //generate association rules
        if (confidence > 0) {
            // Rules are built only when confidence > 0, and every rule is collected into driver
            // memory before printing.
            List<AssociationRules.Rule<String>> rules = model.generateAssociationRules(confidence).toJavaRDD().collect();
            for (AssociationRules.Rule<String> rule : rules) {
                // Prints antecedent===>consequent, then a full-width comma, then the confidence.
                System.out.println(rule.javaAntecedent() + "===>" + rule.javaConsequent() + "，" + rule.confidence());
            }
        }
        return model;
    }

    /**
     * Collects every frequent itemset to the driver and prints its items and count.
     */
    private static void printItemsets(RDD<FPGrowth.FreqItemset<String>> rdd){
        List<FPGrowth.FreqItemset<String>> list =  rdd.toJavaRDD().collect();
        for (FPGrowth.FreqItemset<String> itemset : list){
            System.out.println(itemset.javaItems()+"===>"+itemset.freq());
        }
    }


    public static <T> void fpgrowth(Dataset<T> data, String groupCol, String targetCol, double minSupport,
                                    int numPartitions, long minFreq, double p, int minItems, String uri, String path) {
        // The Dataset is converted to a DataFrame, and all other arguments pass through unchanged.
        FpGrowthApi.fpgrowth(data.toDF(), groupCol, targetCol, minSupport, numPartitions, minFreq, p, minItems, uri, path);
    }

    private static RDD filterItems(RDD rdd, Double p, Integer minItems) {
        return FpGrowthApi.mergeSimilarGroups(rdd, p, minItems);
    }

    private static void saveRdd(RDD rdd, String uri, String path) {
        FpGrowthApi.writeRdd(rdd, uri, path);
    }
}
