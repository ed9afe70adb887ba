package com.datastax.data.prepare.util;

import org.apache.spark.sql.Column;

/**
 * Constants of the data-preparation code: the separator of column lists and the distance methods
 * the outlier operators offer (any other method is Euclidean).
 */
public interface Consts {
    String DELIMITER = ";";

    String SQUARED = "平方距离";
    String COSINE = "余弦距离";
    String INVERTED_COSINE = "反余弦距离";

    /**
     * How a column's value compares with a threshold for a row to be kept.
     */
    enum SamplingMethod {
        GREATER {
            public Column toCondition(Column column, Double threshold) {
                return column.gt(threshold);
            }
        },
        GREATER_OR_EQUAL {
            public Column toCondition(Column column, Double threshold) {
                return column.geq(threshold);
            }
        },
        LESS {
            public Column toCondition(Column column, Double threshold) {
                return column.lt(threshold);
            }
        },
        LESS_OR_EQUAL {
            public Column toCondition(Column column, Double threshold) {
                return column.leq(threshold);
            }
        },
        EQUAL {
            public Column toCondition(Column column, Double threshold) {
                return column.equalTo(threshold);
            }
        };

        public abstract Column toCondition(Column column, Double threshold);
    }
}
