package com.datastax.insight.ml.spark.mllib.recommendation.als;

import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.RDDOperator;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.recommendation.Rating;

/**
 * Loads delimited rating text, one rating a line, into an RDD of MLlib ratings.
 */
public class RatingRDDLoader implements RDDOperator {

    /**
     * The separator used when the caller gives no delimiter.
     */
    private static final String DELIMITER = "::";

    /**
     * The column order used when the caller gives none: user, product, rating (then anything else).
     */
    private static final String[] PROP_ORDERS = {"user", "product", "rating"};

    /**
     * Lines such as "1::10::4.5" (user, product, rating; a fourth field is ignored).
     */
    public static JavaRDD<Rating> fromTextFile(String path) {
        return fromTextFile(path, DELIMITER, PROP_ORDERS);
    }

    /**
     * propOrders names the column of each field in the input's order, e.g. {"product", "user",
     * "rating"}; the delimiter is taken literally, and a null or empty one falls back to "::".
     */
    public static JavaRDD<Rating> fromTextFile(String path, String delimiter, String[] propOrders) {
        String regex = Pattern.quote(Strings.isNullOrEmpty(delimiter) ? DELIMITER : delimiter);
        int user = Arrays.asList(propOrders).indexOf("user");
        int product = Arrays.asList(propOrders).indexOf("product");
        int rating = Arrays.asList(propOrders).indexOf("rating");
        return SparkContextBuilder.getJContext().textFile(path).map((Function<String, Rating> & Serializable) line -> {
            String[] fields = line.split(regex);
            return new Rating(Integer.parseInt(fields[user]), Integer.parseInt(fields[product]),
                    Double.parseDouble(fields[rating]));
        });
    }
}
