/*
 * Scores a trained matrix-factorization model against known ratings. It predicts a rating for each
 * (user, product) pair in the data and joins those predictions back to the actual ratings by the
 * pair key. The (predicted, actual) pairs then go into Spark's RegressionMetrics. The resulting
 * MAE, MSE, RMSE and R² are stored in a Metrics object, persisted as JSON under the current flow
 * id, and returned.
 */
package com.datastax.insight.ml.spark.mllib.recommendation.als;

import com.alibaba.fastjson.JSON;
import com.datastax.insight.core.entity.Metrics;
import com.datastax.insight.core.service.PersistService;
import com.datastax.insight.spec.RDDOperator;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.evaluation.RegressionMetrics;
import org.apache.spark.mllib.recommendation.MatrixFactorizationModel;
import org.apache.spark.mllib.recommendation.Rating;

import scala.Tuple2;

public class  RatingMetrics implements RDDOperator {

    /**
     * 评价指标
     * @param model
     * @param data
     * @return
     */
    public Metrics evaluation(MatrixFactorizationModel model, JavaRDD<Rating> data) {
        // (key=user, value=product)
        JavaPairRDD<Integer, Integer> usersproducts = data.mapToPair((PairFunction<Rating, Integer, Integer>) r -> new Tuple2<>(r.user(), r.product()));

        // (key= user&product, value=rating)
        JavaPairRDD<Tuple2<Integer, Integer>, Double> predictions = model.predict(usersproducts).mapToPair((PairFunction<Rating, Tuple2<Integer, Integer>, Double>) r -> new Tuple2<>(new Tuple2<>(r.user(), r.product()), r.rating()));

        //  (key= user&product, value=rating)
        JavaPairRDD<Tuple2<Integer, Integer>, Double> rawData = data.mapToPair((PairFunction<Rating, Tuple2<Integer, Integer>, Double>) r -> new Tuple2<>(new Tuple2<>(r.user(), r.product()), r.rating()));

        // 根据(key= user&product, value=rating) 类型的数据集和预测评分做 join，得到数据元组，类型为: (value=预测评分, value=实际评分)
        JavaRDD<Tuple2<Object, Object>> predictedAndTrue = rawData.join(predictions).map((Function<Tuple2<Tuple2<Integer, Integer>, Tuple2<Double, Double>>, Tuple2<Object, Object>>) d -> new Tuple2<>(d._2()._2(), d._2()._1()));
        // Each tuple is (prediction, actual), the order RegressionMetrics expects, so the join's
        // (actual, predicted) values are swapped in the map. The join is inner, so a pair without
        // a prediction is dropped. Duplicate pairs multiply: two rows for one (user, product) give
        // two predictions and thus four tuples.
        RegressionMetrics regressionMetrics = new RegressionMetrics(JavaRDD.toRDD(predictedAndTrue));

        Metrics metrics = new Metrics();
        metrics.getIndicator().setMae(regressionMetrics.meanAbsoluteError());
        metrics.getIndicator().setMse(regressionMetrics.meanSquaredError());
        metrics.getIndicator().setRmse(regressionMetrics.rootMeanSquaredError());
        metrics.getIndicator().setR2(regressionMetrics.r2());

        //save the metrics through PersistService
        PersistService.invoke("com.datastax.insight.agent.dao.InsightDAO", "saveModelMetrics", new String[]{Long.class.getTypeName(), String.class.getTypeName()}, new Object[]{PersistService.getFlowId(), JSON.toJSONString(metrics)});

        // The caller gets the same Metrics instance whose JSON form was just handed to
        // PersistService.
        return metrics;
    }
}
