/*
 * Reads delimited text rows into typed Rating records. The column order named in propList becomes
 * one input position per rating field. Each loaded row is parsed at those positions into a user,
 * product, rating and, when present, a timestamp.
 */
package com.datastax.insight.ml.spark.ml.recommendation.als;

import com.datastax.insight.ml.spark.data.dataset.DataSetLoader;
import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.Row;

public class RatingLoader implements DataSetOperator{

    /**
     * Used when the caller passes a null or empty delimiter.
     */
    private static final String DELIMITER = "::";

    private static final String[] propertyNames = {
            "user", "product", "rating", "timestamp"
    };

    /**
     * propList names the column order of the input, for example "product,user,rating". That list
     * gives orders = {1, 0, 2, null}. A null or empty propList takes the order of propertyNames.
     */
    public static Dataset<Rating> fromTextFile(
            String type,
            String path,
            String delimiter,
            String propList) {
        String[] propOrders = propertyNames;
        if (!Strings.isNullOrEmpty(propList)) {
            propOrders = propList.split(",");
        }
        // orders[i] holds the input position of propertyNames[i]. A name missing from propOrders
        // stays null, and when a name repeats only its first match counts.
        Integer[] orders = new Integer[propertyNames.length];
        for(int i = 0; i < propertyNames.length; i ++) {
            for(int j = 0; j < propOrders.length; j ++) {
                if (propertyNames[i].equals(propOrders[j])) {
                    orders[i] = j;
                    break;
                }
            }
        }
        java.lang.String finalDelimiter;
        if (Strings.isNullOrEmpty(delimiter)) {
            finalDelimiter = DELIMITER;
        } else {
            finalDelimiter = delimiter;
        }

        return DataSetLoader.file(type, path, finalDelimiter)
                .map(
                        (MapFunction<Row, Rating>) (Row row) -> {
                            // Fields arrive as strings and are parsed here. A value that is not a
                            // number throws NumberFormatException, and a null position for user,
                            // product or rating fails when it is unboxed.
                            int user = Integer.parseInt(row.getString(orders[0]));
                            int product = Integer.parseInt(row.getString(orders[1]));
                            float rating = Float.parseFloat(row.getString(orders[2]));
                            // A three-column row gives a Rating without a timestamp; a row of any
                            // other width reads the timestamp at orders[3].
                            if(row.size() == 3) {
                                return new Rating(user, product, rating);
                            } else {
                                long timestamp = Long.parseLong(row.getString(orders[3]));
                                return new Rating(user, product, rating, timestamp);
                            }
                        }, Encoders.bean(Rating.class));
    }
}
