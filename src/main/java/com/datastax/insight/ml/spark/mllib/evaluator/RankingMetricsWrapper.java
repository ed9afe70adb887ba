/*
 * Scores a matrix-factorization recommender by mean average precision. Each user's top recommended
 * products form a predicted ranking, and the products that user rated above zero in the data form
 * the relevant set. The two lists are paired per user by a join and passed to Spark's
 * RankingMetrics. The result is stored in a Metrics object, saved as JSON against the current flow
 * id, and returned.
 */
package com.datastax.insight.ml.spark.mllib.evaluator;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.RDDOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.evaluation.RankingMetrics;
import org.apache.spark.mllib.recommendation.MatrixFactorizationModel;
import org.apache.spark.mllib.recommendation.Rating;

import scala.Tuple2;

public class RankingMetricsWrapper implements RDDOperator {
    public Metrics evaluation(MatrixFactorizationModel model, JavaRDD<Rating> data) {
        // Ten recommendations are requested per user, so precision is measured over at most ten
        // ranked products.
        JavaRDD<Tuple2<Object, Rating[]>> userRecs = model.recommendProductsForUsers(10).toJavaRDD();
        JavaRDD<Tuple2<Object, Rating[]>> userRecsScaled = userRecs.map((Function<Tuple2<Object, Rating[]>, Tuple2<Object, Rating[]>> & Serializable)t -> {
            Rating[] scaledRating = new Rating[t._2().length];
            for (int i = 0; i < scaledRating.length; i++) {
                // Clamps each predicted score into [0, 1], so 1.7 becomes 1.0 and -0.3 becomes
                // 0.0.
                double newRating = Math.max(Math.min(t._2()[i].rating(), 1.0), 0.0);
                scaledRating[i] = new Rating(t._2()[i].user(), t._2()[i].product(), newRating);
            }
            return new Tuple2<Object, Rating[]>(t._1(), scaledRating);
        });
        JavaPairRDD<Object, Rating[]> userRecommended = JavaPairRDD.fromJavaRDD(userRecsScaled);

        JavaRDD<Rating> binarizedRatings = data.map((Function<Rating, Rating> & Serializable)r -> {
            // Any positive rating counts as relevant (1.0), and zero or negative ratings become
            // 0.0.
            return new Rating(r.user(), r.product(), r.rating() > 0.0 ? 1.0 : 0.0);
        });

        // group labels by user
        JavaPairRDD<Object,Iterable<Rating>> userProducts =
                binarizedRatings.groupBy((Function<Rating, Object> & Serializable)r -> {
                    return r.user();
                });

        // get true relevant docs
        JavaPairRDD<Object, List<Integer>> userProductsList =
                userProducts.mapValues((Function<Iterable<Rating>, List<Integer>> & Serializable)o -> {
                    List<Integer> products = new ArrayList<>();
                    for(Rating r: o){
                        // Only positive-labelled products are kept, and a user with none still
                        // gets an empty list and stays in the join.
                        if(r.rating() > 0.0){
                            products.add(r.product());
                        }
                    }
                    return products;
                });

        // get predicted ranking of documents
        JavaPairRDD<Object, List<Integer>> userRecommendedList =
                userRecommended.mapValues((Function<Rating[], List<Integer>> & Serializable)ratings -> {
                    List<Integer> products = new ArrayList<>();
                    for (Rating r:ratings){
                        products.add(r.product());
                    }
                    return products;
                });

        // An inner join on user id drops users who appear on only one side. The values come out as
        // (recommended, relevant), which is the order RankingMetrics expects.
        JavaRDD<Tuple2<List<Integer>, List<Integer>>> relevantDocs =
                userRecommendedList.join(userProductsList).values();

        // instantiate ranking metrics to compare relevant and recommended products
        RankingMetrics<Integer> rankingMetrics = RankingMetrics.of(relevantDocs);

        // populate a metrics object
        Metrics metrics = new Metrics();
        // For example, recommended [a, b, c] with relevant {a, c} hits at ranks 1 and 3, giving
        // (1/1 + 2/3) / 2 ≈ 0.83 for that user, and this is averaged over users.
        metrics.getIndicator().setMeanAveragePrecision(rankingMetrics.meanAveragePrecision());
        // Calls saveModelMetrics by name with a Long flow id and the JSON string, and the listed
        // type names must match that method's parameters.
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO", "saveModelMetrics", new String[]{Long.class.getTypeName(), String.class.getTypeName()}, new Object[] {PersistService.getFlowId(), JSON.toJSONString(metrics)});
        return metrics;
    }
}
