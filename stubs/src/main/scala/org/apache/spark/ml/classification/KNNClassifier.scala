// Stand-in for the k-nearest-neighbour classifier of the spark-knn library (KNNClassifier,
// KNNClassificationModel), which no reachable registry serves. It holds only the members that
// KNNClassifierWrapper calls and searches exactly: each row's k nearest training rows by Euclidean
// distance vote for their label with their weight. The tree settings of the library's approximate
// search are kept as parameters but do not change the result.
package org.apache.spark.ml.classification

import org.apache.spark.ml.linalg.{Vector, Vectors}
import org.apache.spark.ml.param.{DoubleParam, IntParam, ParamMap, ParamValidators}
import org.apache.spark.ml.param.shared.{HasSeed, HasWeightCol}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.{Dataset, Row}
import org.apache.spark.sql.functions.{col, lit}

/** The tree settings and k, shared by the classifier and the regression stand-in. */
private[ml] trait KNNParams extends HasWeightCol with HasSeed {
  final val k = new IntParam(this, "k", "number of neighbours", ParamValidators.gt(0))
  final val topTreeSize = new IntParam(this, "topTreeSize", "size of the top tree", ParamValidators.gt(0))
  final val topTreeLeafSize = new IntParam(this, "topTreeLeafSize", "leaf size of the top tree", ParamValidators.gt(0))
  final val subTreeLeafSize = new IntParam(this, "subTreeLeafSize", "leaf size of the sub trees", ParamValidators.gt(0))
  final val balanceThreshold = new DoubleParam(this, "balanceThreshold", "balance threshold of the trees")
  setDefault(k -> 5)
}

/** The setters of the classifier and the regression stand-in. */
private[ml] trait KNNEstimatorParams extends KNNParams {
  def setK(value: Int): this.type = set(k, value)

  def setTopTreeSize(value: Int): this.type = set(topTreeSize, value)

  def setTopTreeLeafSize(value: Int): this.type = set(topTreeLeafSize, value)

  def setSubTreeLeafSize(value: Int): this.type = set(subTreeLeafSize, value)

  def setBalanceThreshold(value: Double): this.type = set(balanceThreshold, value)

  def setSeed(value: Long): this.type = set(seed, value)

  def setWeightCol(value: String): this.type = set(weightCol, value)
}

/** The k nearest of the training points (features, label, weight) to x, by Euclidean distance. */
private[ml] object KNN {
  def collect(dataset: Dataset[_], featuresCol: String, labelCol: String, weightCol: Option[String]): Array[(Vector, Double, Double)] =
    dataset.select(col(featuresCol), col(labelCol).cast("double"), weightCol.map(col(_).cast("double")).getOrElse(lit(1.0)))
      .collect()
      .map { case Row(f: Vector, l: Double, w: Double) => (f, l, w) }

  def nearest(points: Array[(Vector, Double, Double)], x: Vector, k: Int): Array[(Vector, Double, Double)] =
    points.sortBy(p => Vectors.sqdist(p._1, x)).take(k)
}

class KNNClassifier(override val uid: String)
  extends ProbabilisticClassifier[Vector, KNNClassifier, KNNClassificationModel] with KNNEstimatorParams {

  def this() = this(Identifiable.randomUID("knnc"))

  override protected def train(dataset: Dataset[_]): KNNClassificationModel = {
    val points = KNN.collect(dataset, $(featuresCol), $(labelCol), get(weightCol).filter(_.nonEmpty))
    copyValues(new KNNClassificationModel(uid, points, $(k), getNumClasses(dataset)).setParent(this))
  }

  override def copy(extra: ParamMap): KNNClassifier = defaultCopy(extra)
}

class KNNClassificationModel(override val uid: String, points: Array[(Vector, Double, Double)],
                             neighbours: Int, override val numClasses: Int)
  extends ProbabilisticClassificationModel[Vector, KNNClassificationModel] with KNNParams {

  /** The weighted votes of the nearest neighbours for each class. */
  override protected def predictRaw(features: Vector): Vector = {
    val votes = new Array[Double](numClasses)
    KNN.nearest(points, features, neighbours).foreach { case (_, label, weight) => votes(label.toInt) += weight }
    Vectors.dense(votes)
  }

  override protected def raw2probabilityInPlace(rawPrediction: Vector): Vector = {
    val votes = rawPrediction.toArray
    val total = votes.sum
    Vectors.dense(votes.map(_ / total))
  }

  override def copy(extra: ParamMap): KNNClassificationModel =
    copyValues(new KNNClassificationModel(uid, points, neighbours, numClasses), extra).setParent(parent)
}
