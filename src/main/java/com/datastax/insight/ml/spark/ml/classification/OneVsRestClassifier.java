package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.classification.Classifier;
import org.apache.spark.ml.classification.LogisticRegression;
import org.apache.spark.ml.classification.OneVsRest;
import org.apache.spark.ml.classification.OneVsRestModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * Helpers that wrap a binary base classifier in one-vs-rest so that it can handle multiclass
 * labels. One model is trained per class.
 */
public class OneVsRestClassifier implements DataSetOperator {

    /**
     * Uses a logistic regression configured through LogisticRegressionWrapper as the base
     * classifier, wrapped by getOperator(Classifier), which takes its columns.
     */
    public static OneVsRest getOperator( String featuresCol, String labelCol, Integer maxIterations,
                                                Double regParam, Double elasticNetParam, Double threshold,
                                                Double tol, Boolean fitIntercept, Boolean standardization, String weightCol) {
        LogisticRegression regression = LogisticRegressionWrapper.getOperator(featuresCol,labelCol,maxIterations,regParam,elasticNetParam,threshold,tol,fitIntercept,standardization,weightCol);
        return getOperator(regression);
    }

    /**
     * Accepts any Classifier instance as the base learner, already configured. Its feature,
     * label and weight columns are set on the OneVsRest instance, which would otherwise pass its
     * own defaults to the base learner when fitting.
     */
    public static OneVsRest getOperator(Classifier type) {
        OneVsRest ovr = new OneVsRest().setClassifier(type).setFeaturesCol(type.getFeaturesCol()).setLabelCol(type.getLabelCol());
        if (type.hasParam("weightCol") && type.isSet(type.getParam("weightCol"))) {
            ovr.setWeightCol((String) type.getOrDefault(type.getParam("weightCol")));
        }
        return ovr;
    }

    /**
     * Builds through the first getOperator and trains immediately.
     */
    public static OneVsRestModel fit(Dataset<Row> dataset, String featuresCol, String labelCol, Integer maxIterations,
                                              Double regParam, Double elasticNetParam, Double threshold,
                                              Double tol, Boolean fitIntercept, Boolean standardization, String weightCol) {
        OneVsRest ovr = getOperator(featuresCol,labelCol,maxIterations,regParam,elasticNetParam,threshold,tol,fitIntercept,standardization,weightCol);
        return ovr.fit(dataset);
    }

    /**
     * Wraps a logistic regression the caller has already configured in a OneVsRest built by
     * getOperator(Classifier), which takes its columns, and trains it.
     */
    public static OneVsRestModel fit(LogisticRegression classifier, Dataset<Row> dataset) {
        OneVsRest oneVsRest = getOperator(classifier);
        return oneVsRest.fit(dataset);
    }

    public static Dataset<Row> transform(OneVsRestModel model, Dataset<Row> dataset) {
        return model.transform(dataset);
    }
}
