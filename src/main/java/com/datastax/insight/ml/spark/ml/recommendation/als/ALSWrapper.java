/*
 * Configures and runs Spark's alternating least squares recommender. getOperator builds an ALS
 * estimator from optional settings, and the long fit overload passes its arguments to getOperator
 * and trains on the given rows. The short fit trains an estimator built beforehand, and transform
 * scores rows with a trained model. No state is kept between calls.
 */
package com.datastax.insight.ml.spark.ml.recommendation.als;

import com.datastax.insight.spec.DataSetOperator;
import com.google.common.base.Strings;

import org.apache.spark.ml.recommendation.ALS;
import org.apache.spark.ml.recommendation.ALSModel;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public class ALSWrapper implements DataSetOperator{

    /**
     * Each setting is applied only when given: non-null for numbers and flags, and non-empty for
     * column and storage-level names. A null or empty argument keeps the ALS default.
     */
    public static ALS getOperator(
            String userCol,
            String itemCol,
            String ratingCol,
            Integer rank,
            Integer numUserBlocks,
            Integer numItemBlocks,
            Boolean implicitPrefs,
            Double alpha,
            Integer maxIterations,
            Double regParam,
            Boolean nonnegative,
            Integer checkpointInterval,
            Long seed,
            String intermediateStorageLevel,
            String finalStorageLevel
    ) {
        ALS als = new ALS();
        if (!Strings.isNullOrEmpty(userCol)) {
            als.setUserCol(userCol);
        }
        if (!Strings.isNullOrEmpty(itemCol)) {
            als.setItemCol(itemCol);
        }
        if (!Strings.isNullOrEmpty(ratingCol)) {
            als.setRatingCol(ratingCol);
        }

        if (rank != null) {
            als.setRank(rank);
        }
        if (numUserBlocks != null) {
            // setNumBlocks sets both the user and the item block counts, so it must run before
            // setNumItemBlocks. With numUserBlocks 10 and numItemBlocks 4 the result is 10 user
            // and 4 item blocks, while a null numItemBlocks leaves both at 10.
            als.setNumBlocks(numUserBlocks);
        }
        if (numItemBlocks != null) {
            als.setNumItemBlocks(numItemBlocks);
        }
        if (implicitPrefs != null) {
            als.setImplicitPrefs(implicitPrefs);
        }
        if (alpha != null) {
            als.setAlpha(alpha);
        }
        if (maxIterations != null) {
            als.setMaxIter(maxIterations);
        }
        if (regParam != null) {
            als.setRegParam(regParam);
        }
        if (nonnegative != null) {
            als.setNonnegative(nonnegative);
        }
        if (checkpointInterval != null) {
            als.setCheckpointInterval(checkpointInterval);
        }
        if (seed != null) {
            als.setSeed(seed);
        }
        if (!Strings.isNullOrEmpty(intermediateStorageLevel)) {
            als.setIntermediateStorageLevel(intermediateStorageLevel);
        }
        if (!Strings.isNullOrEmpty(finalStorageLevel)) {
            als.setFinalStorageLevel(finalStorageLevel);
        }

        return als;
    }

    /**
     * The numeric and flag arguments are primitives, so they are boxed, never null, and
     * getOperator applies every one of them; only the string arguments can still fall back to
     * defaults.
     */
    public static ALSModel fit(
            Dataset<Row> data,
            String userCol,
            String itemCol,
            String ratingCol,
            int rank,
            int numUserBlocks,
            int numItemBlocks,
            boolean implicitPrefs,
            double alpha,
            int maxIterations,
            double regParam,
            boolean nonnegative,
            int checkpointInterval,
            long seed,
            String intermediateStorageLevel,
            String finalStorageLevel
    ) {
        ALS als = getOperator(
                userCol, itemCol, ratingCol,
                rank, numUserBlocks, numItemBlocks, implicitPrefs, alpha, maxIterations, regParam, nonnegative,
                checkpointInterval, seed,
                intermediateStorageLevel, finalStorageLevel
        );
        return als.fit(data);
    }

    /**
     * Trains an estimator configured elsewhere, for example one from getOperator.
     */
    public static ALSModel fit(ALS als, Dataset<Row> data) {
        return als.fit(data);
    }

    public static Dataset<Row> transform(ALSModel model, Dataset<Row> data) {
        return model.transform(data);
    }
}
