/*
 * Configures and trains a Spark ML Gaussian mixture model. getOperator maps optional arguments
 * onto a GaussianMixture. The first fit overload builds and trains in one call, the second trains
 * an estimator built elsewhere, and transform scores new rows with a trained model.
 */
package com.datastax.insight.ml.spark.ml.cluster;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.clustering.GaussianMixture;
import org.apache.spark.ml.clustering.GaussianMixtureModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class GaussianMixturer implements DataSetOperator {
    /**
     * Null numbers and a null or empty features column are skipped, so the matching Spark defaults
     * stay in force. tol is the convergence tolerance passed to setTol.
     */
    public static GaussianMixture getOperator(String featuresCol,
                                              Integer k,
                                              Integer maxIterations,
                                              Double tol,
                                              Long seed){
        GaussianMixture gussian = new GaussianMixture();
        if(!Strings.isNullOrEmpty(featuresCol)){
            gussian.setFeaturesCol(featuresCol);
        }
        if(k!=null){
            gussian.setK(k);
        }
        if(maxIterations!=null){
            gussian.setMaxIter(maxIterations);
        }
        if(tol!=null){
            gussian.setTol(tol);
        }
        if(seed!=null){
            gussian.setSeed(seed);
        }
        return gussian;
    }
    /**
     * Argument order matches getOperator apart from the leading dataset.
     */
    public static GaussianMixtureModel fit(Dataset<Row> data,
                                           String featuresCol,
                                           Integer k,
                                           Integer maxIterations,
                                           Double tol,
                                           Long seed){
        GaussianMixture gussian = getOperator(featuresCol,k,maxIterations,tol,
                seed);
        return gussian.fit(data);
    }
    public static GaussianMixtureModel fit(GaussianMixture gussian, Dataset<Row> data){
        return gussian.fit(data);
    }
    /**
     * Returns a new Dataset with the model's prediction and probability columns appended.
     */
    public static Dataset<Row> transform(GaussianMixtureModel model, Dataset<Row> data){
        return model.transform(data);
    }
}
