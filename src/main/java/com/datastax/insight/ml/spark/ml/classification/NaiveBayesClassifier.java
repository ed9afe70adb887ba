/*
 * Configures and trains Spark ML naive Bayes classifiers. getOperator sets the label column,
 * features column, smoothing and model type only when each is given, and leaves Spark's defaults
 * otherwise. The long fit overload builds and trains in one call, the short one trains a prepared
 * estimator, and transform scores new rows.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.classification.NaiveBayes;
import org.apache.spark.ml.classification.NaiveBayesModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class NaiveBayesClassifier implements DataSetOperator {

    /**
     * smoothing is the additive smoothing value, and Spark requires it to be non-negative.
     * modelType is passed as text, and Spark rejects names it does not support when the value is
     * set.
     */
    public static NaiveBayes getOperator(String featuresCol, String labelCol,Double smoothing,String modelType) {
        NaiveBayes naiveBayes =  new NaiveBayes();
        if(!Strings.isNullOrEmpty(labelCol)){
            naiveBayes.setLabelCol(labelCol);
        }
        if(!Strings.isNullOrEmpty(featuresCol)){
            naiveBayes.setFeaturesCol(featuresCol);
        }
        if(smoothing!=null){
            naiveBayes.setSmoothing(smoothing);
        }
        if(!Strings.isNullOrEmpty(modelType)){
            naiveBayes.setModelType(modelType);
        }

        return naiveBayes;
    }

    public static NaiveBayesModel fit(Dataset<Row> dataset, String featuresCol, String labelCol,
                                              Double smoothing,
                                              String modelType) {
        NaiveBayes naiveBayes =  getOperator(featuresCol,labelCol,smoothing,modelType);
        return naiveBayes.fit(dataset);
    }

    public static NaiveBayesModel fit(NaiveBayes naiveBayes, Dataset<Row> dataset) {
        return naiveBayes.fit(dataset);
    }

    /**
     * Returns a new Dataset with the model's output columns appended and leaves the input
     * unchanged.
     */
    public static Dataset<Row> transform(NaiveBayesModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
