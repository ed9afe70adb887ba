/*
 * Keeps the most informative entries of a feature vector, judged against a categorical label,
 * using Spark's chi-squared selector. getOperator builds the estimator, and fit learns from
 * labelled data which feature positions to keep. transform then writes the reduced vectors to the
 * output column.
 */
package com.datastax.insight.ml.spark.ml.feature.selector;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.feature.ChiSqSelector;
import org.apache.spark.ml.feature.ChiSqSelectorModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class ChiSqFeatureSelector implements DataSetOperator {
    /**
     * numTopFeatures is the number of features kept, ranked by a chi-squared test against the
     * label. With 50 input features and numTopFeatures 10, the output vectors have length 10.
     */
    public static ChiSqSelector getOperator(String labelCol,
                                            String outputCol,
                                            String featuresCol,
                                            int numTopFeatures){
        return new ChiSqSelector()
                .setLabelCol(labelCol)
                .setOutputCol(outputCol)
                .setFeaturesCol(featuresCol)
                .setNumTopFeatures(numTopFeatures)
                ;
    }

    public static ChiSqSelectorModel fit(Dataset<Row> data,
                                         String labelCol,
                                         String outputCol,
                                         String featuresCol,
                                         int numTopFeatures){
        ChiSqSelector selector = getOperator(labelCol,outputCol,featuresCol,numTopFeatures);
        return selector.fit(data);
    }

    public static ChiSqSelectorModel fit(ChiSqSelector selector,Dataset<Row> data){
        return selector.fit(data);
    }

    public static Dataset<Row> transform(ChiSqSelectorModel model, Dataset<Row> data){
        return model.transform(data);
    }
}
