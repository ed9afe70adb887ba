/*
 * Extends the logistic regression summary with reach-based recall, lift, FPR and TPR curves
 * computed by ReachCurveMetrics. Each row's score is the element at index 1 of the probability
 * vector, and its label is cast to Double so the Row pattern can match it. The metrics object is
 * built eagerly, while each curve DataFrame is built on its getter's first call and then reused.
 */
package org.apache.spark.ml.classification

import org.apache.spark.mllib.evaluation.ReachCurveMetrics
import org.apache.spark.sql.{DataFrame, Row, functions}
import org.apache.spark.sql.types.DoubleType

/**
 * The prediction column name passed to the parent is fixed as "prediction".
 */
private[classification] class BinaryCurveSummary(predictions: DataFrame,
                         probabilityCol: String,
                         labelCol: String,
                         featuresCol: String)
  extends BinaryLogisticRegressionSummaryImpl(predictions, probabilityCol, "prediction", labelCol, featuresCol) {

  /**
   * This session's implicits supply the toDF conversions used by the lazy curve fields.
   */
  private val session = predictions.sparkSession

  import session.implicits._

  // pairs of (probability of the positive class, label)
  @transient private val metrics = new ReachCurveMetrics(
    predictions
      .select(functions.col(probabilityCol), functions.col(labelCol).cast(DoubleType))
      .rdd
      .map { case Row(score: org.apache.spark.ml.linalg.Vector, label: Double)
      => (score(1), label)
      }, 100)

  @transient private lazy val reachRecall: DataFrame = metrics.reachRecall().toDF("reach", "recall")

  @transient private lazy val reachLift: DataFrame = metrics.reachLift().toDF("reach", "lift")

  @transient private lazy val reachFpr: DataFrame = metrics.reachFpr().toDF("reach", "FPR")

  @transient private lazy val reachTpr: DataFrame = metrics.reachTpr().toDF("reach", "TPR")

  def getReachRecall: DataFrame = this.reachRecall

  def getReachLift: DataFrame = this.reachLift

  def getReachFpr: DataFrame = this.reachFpr

  def getReachTpr: DataFrame = this.reachTpr

}
