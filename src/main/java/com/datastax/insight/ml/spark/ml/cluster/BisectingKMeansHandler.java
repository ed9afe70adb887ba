/*
 * Configures and trains Spark ML bisecting k-means clustering. getOperator builds a
 * BisectingKMeans from optional arguments. The fit overloads either build and train in one call or
 * train an estimator the caller supplies. transform assigns rows of new data to the model's
 * clusters.
 */
package com.datastax.insight.ml.spark.ml.cluster;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.clustering.BisectingKMeans;
import org.apache.spark.ml.clustering.BisectingKMeansModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class BisectingKMeansHandler implements DataSetOperator {
    /**
     * Each argument is applied only when given. A null number, or a null or empty features column,
     * leaves the Spark default, so passing all nulls yields a default BisectingKMeans.
     */
    public static BisectingKMeans getOperator(String featuresCol,
                                              Integer k,
                                              Integer maxIterations,
                                              Long seed,
                                              Double minDivisibleClusterSize){
        BisectingKMeans kMeans = new BisectingKMeans();

        if(!Strings.isNullOrEmpty(featuresCol)){
            kMeans.setFeaturesCol(featuresCol);
        }
        if(k!=null){
            kMeans.setK(k);
        }
        if(maxIterations!=null){
            kMeans.setMaxIter(maxIterations);
        }
        if(seed!=null){
            kMeans.setSeed(seed);
        }
        if(minDivisibleClusterSize!=null){
            kMeans.setMinDivisibleClusterSize(minDivisibleClusterSize);
        }
        return kMeans;
    }

    public static BisectingKMeansModel fit(Dataset<Row> data, String featuresCol,
                                           Integer k,
                                           Integer maxIterations,
                                           Long seed,
                                           Double minDivisibleClusterSize){
        BisectingKMeans kMeans = getOperator(featuresCol, k, maxIterations,
                seed, minDivisibleClusterSize);
        return kMeans.fit(data);
    }
    /**
     * Used when the estimator was configured separately, such as through getOperator.
     */
    public static BisectingKMeansModel fit(BisectingKMeans kMeans, Dataset<Row> data){
        return kMeans.fit(data);
    }

    /**
     * Adds the cluster prediction column to a new Dataset.
     */
    public static Dataset<Row> transform(BisectingKMeansModel model, Dataset<Row> data){
        return model.transform(data);
    }


}
