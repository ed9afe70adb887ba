// Stand-in for the k-nearest-neighbour regression of the spark-knn library, which
// KNNRegressionWrapper calls as org.apache.spark.ml.regression.a (the estimator) and b (its
// model), with setters told apart by argument type. No reachable registry serves the library. It
// holds only the members the wrapper calls and searches exactly: the prediction is the
// weight-weighted mean label of the k nearest training rows by Euclidean distance. The tree
// settings of the library's approximate search are kept as parameters but do not change the result.
package org.apache.spark.ml.regression

import org.apache.spark.ml.classification.{KNN, KNNParams}
import org.apache.spark.ml.linalg.Vector
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.ml.{PredictionModel, Predictor}
import org.apache.spark.sql.Dataset

class a(override val uid: String) extends Predictor[Vector, a, b] with KNNParams {

  def this() = this(Identifiable.randomUID("knnr"))

  /** k */
  def a(value: Int): this.type = set(k, value)

  /** topTreeSize */
  def b(value: Int): this.type = set(topTreeSize, value)

  /** topTreeLeafSize */
  def c(value: Int): this.type = set(topTreeLeafSize, value)

  /** subTreeLeafSize */
  def d(value: Int): this.type = set(subTreeLeafSize, value)

  /** balanceThreshold */
  def a(value: Double): this.type = set(balanceThreshold, value)

  /** seed */
  def a(value: Long): this.type = set(seed, value)

  /** featuresCol */
  def a(value: String): this.type = set(featuresCol, value)

  /** labelCol */
  def b(value: String): this.type = set(labelCol, value)

  /** weightCol */
  def c(value: String): this.type = set(weightCol, value)

  override protected def train(dataset: Dataset[_]): b = {
    val points = KNN.collect(dataset, $(featuresCol), $(labelCol), get(weightCol).filter(_.nonEmpty))
    copyValues(new b(uid, points, $(k)).setParent(this))
  }

  override def copy(extra: ParamMap): a = defaultCopy(extra)
}

class b(override val uid: String, points: Array[(Vector, Double, Double)], neighbours: Int)
  extends PredictionModel[Vector, b] with KNNParams {

  override def predict(features: Vector): Double = {
    val near = KNN.nearest(points, features, neighbours)
    near.map(p => p._2 * p._3).sum / near.map(_._3).sum
  }

  override def copy(extra: ParamMap): b = copyValues(new b(uid, points, neighbours), extra).setParent(parent)
}
