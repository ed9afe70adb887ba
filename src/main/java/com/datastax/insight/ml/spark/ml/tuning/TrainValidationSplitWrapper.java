/*
 * Sets up and runs Spark ML tuning with one split into training and validation data. getOperator
 * sets only the parts that are not null on a new TrainValidationSplit. One fit builds the split
 * through getOperator and passes it on. The other fit trains it and prints the best model's
 * parameters as JSON to standard output. transform applies the trained model.
 */
package com.datastax.insight.ml.spark.ml.tuning;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.spec.DataSetOperator;

import org.apache.spark.ml.Estimator;
import org.apache.spark.ml.evaluation.Evaluator;
import org.apache.spark.ml.param.ParamMap;
import org.apache.spark.ml.tuning.TrainValidationSplit;
import org.apache.spark.ml.tuning.TrainValidationSplitModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class TrainValidationSplitWrapper implements DataSetOperator {

    /**
     * trainRatio is the share of rows used for training, e.g. 0.75 trains each parameter map on
     * three quarters of the data and scores it on the rest.
     */
    public static TrainValidationSplit getOperator(Estimator estimator, ParamMap[] paramMaps, Evaluator evaluator, Double trainRatio, Long seed){
        TrainValidationSplit split = new TrainValidationSplit();
        if(estimator != null)
            split.setEstimator(estimator);
        if(paramMaps != null)
            split.setEstimatorParamMaps(paramMaps);
        if(evaluator != null)
            split.setEvaluator(evaluator);
        if(seed != null)
            split.setSeed(seed);
        if(trainRatio != null)
            split.setTrainRatio(trainRatio);
        return split;
    }


    public static TrainValidationSplitModel fit(Dataset<Row> dataset, Estimator estimator, ParamMap[] paramMaps, Evaluator evaluator, Double trainRatio, Long seed){
        TrainValidationSplit operator = getOperator(estimator,paramMaps, evaluator,trainRatio, seed);
        return fit(dataset,operator);
    }
    /**
     * Training fits the estimator once per ParamMap and keeps the best-scoring model.
     */
    public static TrainValidationSplitModel fit(Dataset<Row> dataset,   TrainValidationSplit operator){
        TrainValidationSplitModel model = operator.fit(dataset);
       // Standard output receives the parameters of the winning model, turned into a JSON string
       // by fastjson.
       System.out.println( JSON.toJSONString(model.bestModel().extractParamMap()));
        return model;
    }


    /**
     * Predictions come from the best model found during fitting.
     */
    public static Dataset<Row>  transform(Dataset<Row> dataset, TrainValidationSplitModel model){
        return model.transform(dataset);
    }
}
