/*
 * Parses text lines into sequences of integer itemsets and mines frequent sequential patterns with
 * Spark's PrefixSpan. The string overload splits each line twice, first into itemsets with deliOne
 * and then into items with deliTwo. It then hands the nested lists to the second overload, which
 * configures and runs the miner.
 */
package com.datastax.insight.ml.spark.mllib.association;

import com.datastax.insight.spec.RDDOperator;

import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.fpm.PrefixSpan;
import org.apache.spark.mllib.fpm.PrefixSpanModel;

/**
 * PrefixSpanEvaluator
 *
 */
public class PrefixSpanEvaluator implements RDDOperator {

    /**
     * @param rdd
     * @param deliOne   Primary Delimiter
     * @param deliTwo   Secondary Delimiter
     * @param minSupport minimum support probability.
     * @param maxPatternLength maximum pattern length.
     * @return PrefixSpanModel
     * <p>
     * PrefixSpan Evaluation Api
     */
    public static PrefixSpanModel<Integer> evaluate(JavaRDD<String> rdd, final String deliOne, final String deliTwo,
                                                    double minSupport, int maxPatternLength){
        // An anonymous Function class is used so the delimiters captured from the enclosing call
        // travel with it to the executors.
        JavaRDD<List<List<Integer>>> sequences = rdd.map(new Function<String, List<List<Integer>>>() {

            public List<List<Integer>> parseSequence(String line) throws Exception {
                List<List<Integer>> dataList = new ArrayList<List<Integer>>();
                // Both delimiters are regular expressions for String.split. With deliOne ";" and
                // deliTwo ",", the line "1,2;3" becomes [[1, 2], [3]].
                String[] texts = line.split(deliOne);
                for(String text: texts){
                    List<Integer> list = new ArrayList<Integer>();
                    String[] items = text.split(deliTwo);
                    for(String item: items){
                        // Any item that is not an integer, including an empty string from a blank
                        // line or doubled delimiter, throws NumberFormatException and fails the
                        // task.
                        list.add(Integer.parseInt(item));
                    }
                    dataList.add(list);
                }
                return dataList;
            }

            @Override
            public List<List<Integer>> call(String o) throws Exception {
                return this.parseSequence(o);
            }
        });
        return evaluate(sequences, minSupport, maxPatternLength);

    }

    /**
     *
     * @param sequences
     * @param minSupport minimum support probability.
     * @param maxPatternLength maximum pattern length.
     * @return PrefixSpanModel
     * <p>
     * PrefixSpan Evaluation Api
     */
    public static PrefixSpanModel<Integer> evaluate(JavaRDD<List<List<Integer>>> sequences,
                                                    double minSupport, int maxPatternLength){
        // minSupport is the fraction of sequences a pattern must occur in. maxPatternLength caps
        // how many items a returned pattern may contain.
        PrefixSpan prefixSpan = new PrefixSpan()
                .setMinSupport(minSupport)
                .setMaxPatternLength(maxPatternLength);
        return prefixSpan.run(sequences);
    }
}
