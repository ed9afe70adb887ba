/*
 * Builds and runs an XGBoost classifier over Spark DataFrames. getOperator turns a flat list of
 * optional arguments into a configured XGBoostClassifier. The first fit overload does that and
 * trains in one call, while the second trains an estimator the caller already configured.
 * transform applies a trained model to new rows. Each call to getOperator creates a fresh
 * estimator, so calls share no state.
 */
package com.datastax.insight.ml.spark.ml.classification;

import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import ml.dmlc.xgboost4j.scala.spark.XGBoostClassificationModel;
import ml.dmlc.xgboost4j.scala.spark.XGBoostClassifier;
import ml.dmlc.xgboost4j.scala.spark.TrackerConf;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class XgboostClassifier implements DataSetOperator {
    /**
     * Registers the method as a component named XGBoostClassifier, and each argument's annotation
     * carries its display name and description. A parameter is applied only when supplied: strings
     * must be non-null and non-empty, numbers non-null, and anything left out keeps the library
     * default.
     */
    @InsightComponent(name = "XGBoostClassifier",description = "XGBoost分类器")
    public static XGBoostClassifier getOperator(@InsightComponentArg(name = "标签列",description ="标签列",request = true)String labelCol,
                                                @InsightComponentArg(name = "特征列",description ="特征列",request = true)String featuresCol,
                                                @InsightComponentArg(name = "预测列",description ="预测列",request = true)String predictCol,
                                                @InsightComponentArg(name = "步长",description ="步长",request = true)Double eta,
                                                @InsightComponentArg(name = "类别数量",description ="类别数量",request = true)Integer numClass,
                                                @InsightComponentArg(name = "树最大深度",description ="树最大深度",request = true)Integer maxDepth,
                                                @InsightComponentArg(name = "目标函数",description ="目标函数",request = true)String objective,
                                                @InsightComponentArg(name = "迭代次数",description ="迭代次数",request = true)Integer numRound,
                                                @InsightComponentArg(name = "线程数",description ="线程数",request = true)Integer num_workers,
                                                @InsightComponentArg(name = "gamma系数",description ="gamma系数",request = true)Double gamma){
        XGBoostClassifier classifier = new XGBoostClassifier();
        // The library's default Python tracker script does not run on Python 3.9 or later; the
        // Scala tracker it also ships needs no Python.
        classifier.set(classifier.trackerConf(), new TrackerConf(0L, "scala"));
        if(!Strings.isNullOrEmpty(labelCol)){
            classifier.setLabelCol(labelCol);
        }
        if(!Strings.isNullOrEmpty(featuresCol)){
            classifier.setFeaturesCol(featuresCol);
        }
        if(!Strings.isNullOrEmpty(predictCol)){
            classifier.setPredictionCol(predictCol);
        }
        if(eta!=null){
            classifier.setEta(eta);
        }
        if(numClass!=null){
            classifier.setNumClass(numClass);
        }
        if(maxDepth!=null){
            classifier.setMaxDepth(maxDepth);
        }
        // Unlike the column names, objective is only checked for null, so an empty string still
        // reaches setObjective.
        if(objective!=null){
            classifier.setObjective(objective);
        }
        if(numRound!=null){
            classifier.setNumRound(numRound);
        }
        // The value is passed to setNumWorkers, the count of parallel XGBoost training workers.
        if(num_workers!=null){
            classifier.setNumWorkers(num_workers);
        }
        if(gamma!=null){
            classifier.setGamma(gamma);
        }
        return classifier;
    }
    /**
     * Configures and trains in one step. The parameter order differs from getOperator's: numClass
     * and maxDepth come before eta here, and the call below reorders them by name. Positional
     * callers of either method must follow that method's own order.
     */
    public static XGBoostClassificationModel fit(Dataset<Row> data, String labelCol,
                                                 String featuresCol, String predictCol,
                                                 Integer numClass, Integer maxDepth,
                                                 Double eta, String objective,
                                                 Integer numRound, Integer num_workers,
                                                 Double gamma){
        XGBoostClassifier xgBoostClassifier = getOperator(labelCol, featuresCol, predictCol, eta, numClass, maxDepth, objective, numRound, num_workers,gamma);
        return xgBoostClassifier.fit(data);
    }
    /**
     * Trains an estimator that was already built, for example by getOperator and then adjusted
     * further; training runs as Spark jobs over data.
     */
    public static XGBoostClassificationModel fit(XGBoostClassifier classifier, Dataset<Row> data){
        return classifier.fit(data);
    }

    /**
     * Returns a new Dataset with the model's prediction columns added, and leaves the input
     * Dataset unchanged.
     */
    public static Dataset<Row> transform(XGBoostClassificationModel model, Dataset<Row> data){
        return model.transform(data);
    }

}
