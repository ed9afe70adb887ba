// Stand-in for the k-nearest-neighbour regression of the spark-knn library (KNNRegression,
// KNNRegressionModel), which no reachable registry serves. It holds only the members that
// KNNRegressionWrapper calls and searches exactly: the prediction is the weight-weighted mean label
// of the k nearest training rows by Euclidean distance. The tree settings of the library's
// approximate search are kept as parameters but do not change the result.
package org.apache.spark.ml.regression

import org.apache.spark.ml.classification.{KNN, KNNEstimatorParams, KNNParams}
import org.apache.spark.ml.linalg.Vector
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.ml.{PredictionModel, Predictor}
import org.apache.spark.sql.Dataset

class KNNRegression(override val uid: String) extends Predictor[Vector, KNNRegression, KNNRegressionModel] with KNNEstimatorParams {

  def this() = this(Identifiable.randomUID("knnr"))

  override protected def train(dataset: Dataset[_]): KNNRegressionModel = {
    val points = KNN.collect(dataset, $(featuresCol), $(labelCol), get(weightCol).filter(_.nonEmpty))
    copyValues(new KNNRegressionModel(uid, points, $(k)).setParent(this))
  }

  override def copy(extra: ParamMap): KNNRegression = defaultCopy(extra)
}

class KNNRegressionModel(override val uid: String, points: Array[(Vector, Double, Double)], neighbours: Int)
  extends PredictionModel[Vector, KNNRegressionModel] with KNNParams {

  override def predict(features: Vector): Double = {
    val near = KNN.nearest(points, features, neighbours)
    near.map(p => p._2 * p._3).sum / near.map(_._3).sum
  }

  override def copy(extra: ParamMap): KNNRegressionModel =
    copyValues(new KNNRegressionModel(uid, points, neighbours), extra).setParent(parent)
}
