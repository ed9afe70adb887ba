/*
 * Sets up and runs Spark ML k-fold cross-validation. getOperator sets only the parts that are not
 * null on a new CrossValidator. One fit builds the validator through getOperator and hands it to
 * the other fit, which trains it. transform applies the resulting model.
 */
package com.datastax.insight.ml.spark.ml.tuning;

import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.Estimator;
import org.apache.spark.ml.evaluation.Evaluator;
import org.apache.spark.ml.param.ParamMap;
import org.apache.spark.ml.tuning.CrossValidator;
import org.apache.spark.ml.tuning.CrossValidatorModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class CrossValidatorWrapper implements DataSetOperator {

    /**
     * The estimator, the parameter maps and the evaluator have no usable default, so fitting fails
     * unless all three are set here or later; numFolds and seed may stay null.
     */
    public static CrossValidator getOperator(Estimator estimator, ParamMap[] estimatorParamMaps, Evaluator evaluator, Integer numFolds, Long seed){
        CrossValidator validator = new CrossValidator();
        if(estimator != null)
            validator.setEstimator(estimator);
        if(estimatorParamMaps != null)
            validator.setEstimatorParamMaps(estimatorParamMaps);
        if(evaluator != null)
            validator.setEvaluator(evaluator);
        if(numFolds != null)
            validator.setNumFolds(numFolds);
        if(seed != null)
            validator.setSeed(seed);

        return validator;
    }

    public static CrossValidatorModel fit(Dataset<Row> data, CrossValidator validator){

        return validator.fit(data);

    }

    /**
     * Each ParamMap is trained and scored numFolds times, e.g. 6 maps with 3 folds give 18 fits
     * before the best map is refit on all of data.
     */
    public static CrossValidatorModel fit(Dataset<Row> data, Estimator estimator, ParamMap[] estimatorParamMaps, Evaluator evaluator, Integer numFolds, Long seed){

        CrossValidator validator = getOperator(estimator, estimatorParamMaps, evaluator, numFolds, seed);

        return fit(data, validator);

    }

    /**
     * Predicts with the best model chosen during cross-validation.
     */
    public static Dataset<Row> transform(Dataset<Row> data, CrossValidatorModel model){

        return model.transform(data);

    }

}
