/*
 * Pairs an OutlierPoint with a distance, both exposed read-only.
 */
package com.datastax.data.prepare.spark.dataset.params

class OutlierRecord(outlierObject: OutlierPoint, distance: Double) {
  def getOutlierObject: OutlierPoint = this.outlierObject
  def getDistance: Double = this.distance
}
