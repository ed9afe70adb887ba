package com.datastax.insight.ml.spark.mllib.recommendation.als;

import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.SparkContext;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.recommendation.ALS;
import org.apache.spark.mllib.recommendation.MatrixFactorizationModel;
import org.apache.spark.mllib.recommendation.Rating;
import org.apache.spark.rdd.RDD;

import scala.Tuple2;

/**
 * ALS 支持以下类型：
 *
 * 显式反馈
 */
public class ALSWrapper implements RDDOperator {

    /**
     * Regularization weight used by every train overload that takes no lambda argument.
     */
    private static final double DEFAULT_LAMBDA = 0.01;

    /**
     *
     * @param ratings
     * @param rank  隐式特征数量
     * @param iterations 迭代次数
     * @param lambda   控制正则化过程
     * @param blocks   ALS算法中的分块数量
     * @return
     */
   public static MatrixFactorizationModel train(JavaRDD<Rating> ratings, int rank, int iterations, double lambda, int blocks) {
       // Explicit-feedback training only; blocks of -1 lets Spark choose the block count from the
       // data's partitions.
       return ALS.train(JavaRDD.toRDD(ratings), rank, iterations, lambda, blocks);
   }

    public static MatrixFactorizationModel train(JavaRDD<Rating> ratings, int rank, int iterations, int blocks) {
        return train(ratings, rank, iterations, DEFAULT_LAMBDA, blocks);
    }


    /**
     * Reads ratings through RatingRDDLoader with its default layout, then trains with
     * DEFAULT_LAMBDA.
     */
    public static MatrixFactorizationModel train(String ratingFilePath, int rank, int iterations, int blocks) {
        JavaRDD<Rating> ratings = RatingRDDLoader.fromTextFile(ratingFilePath);
        return train(ratings, rank, iterations, DEFAULT_LAMBDA, blocks);
    }

    /**
     * propOrders tells the loader which delimited column holds which rating field; lambda is fixed
     * at DEFAULT_LAMBDA.
     */
    public static MatrixFactorizationModel train(String ratingFilePath, String delimiter, String[] propOrders, int rank, int iterations, int blocks) {
        JavaRDD<Rating> ratings = RatingRDDLoader.fromTextFile(ratingFilePath, delimiter, propOrders);
        return train(ratings, rank, iterations, DEFAULT_LAMBDA, blocks);
    }

    /**
     * Loads a model saved by saveModel, on the shared context.
     */
    public MatrixFactorizationModel loadModel(String path) {
        SparkContext sc = SparkContextBuilder.getContext();
        return MatrixFactorizationModel.load(sc, path);
    }

    /**
     * Saves the model to path, on the shared context, which stays open for the flow's later steps.
     */
    public static void saveModel(MatrixFactorizationModel model, String path) {
        SparkContext sc = SparkContextBuilder.getContext();
        model.save(sc, path);
    }

    /**
     * The returned value is a predicted rating; it is also printed to
     * stdout on every call.
     */
    public double predict(MatrixFactorizationModel model, int user, int product) {
        double rating = model.predict(user, product);
        System.out.println("用户【" + user + "】对商品【" + product + "】的预测评分为：【" + rating + "】");
        return rating;
    }

    /**
     * Pairs whose user or product never appeared in training produce no output row, so the result
     * can be shorter than the input.
     */
    public JavaRDD<Rating> predict(MatrixFactorizationModel model, JavaPairRDD<Integer, Integer> userProducts) {
            return  model.predict(userProducts);
    }


    /**
     * 1）recommendProducts：给指定用户推荐产品
     * 2）recommendUsers：找出最有可能购买指定产品的用户；
     * 3）recommendProductsForUsers：给所有用户推荐产品
     * 4）recommendUsersForProducts：找出每个产品最有可能购买的用户；
     * 5）predict：计算指定用户和产品的预测评分
     */


    /**
     * recommendProducts：给指定用户推荐产品
     * @param model
     * @param user
     * @param num
     */
    public Rating[] recommendProducts(MatrixFactorizationModel model, int user, int num) {
        // Throws if the user was absent from training; returns at most num ratings, highest score
        // first.
        return model.recommendProducts(user, num);
    }

    /**
     *  recommendUsers：找出最有可能购买指定产品的用户；
     * @param model
     * @param product
     * @param num
     */
    public Rating[] recommendUsers(MatrixFactorizationModel model, int product, int num) {
        return  model.recommendUsers(product, num);
    }


    /**
     * recommendProductsForUsers：给所有用户推荐产品
     * @param model
     * @param num
     */
    public RDD<Tuple2<Object, Rating[]>> recommendProductsForUsers(MatrixFactorizationModel model, int num) {
        // Each tuple key is the user id boxed as Object, because the Scala Int type is erased in
        // the Java signature.
        return model.recommendProductsForUsers(num);
    }

    /**
     * recommendUsersForProducts：给产品推荐用户
     * @param model
     * @param num
     */
    public RDD<Tuple2<Object, Rating[]>> recommendUsersForProducts(MatrixFactorizationModel model, int num) {
        return model.recommendUsersForProducts(num);
    }
}
