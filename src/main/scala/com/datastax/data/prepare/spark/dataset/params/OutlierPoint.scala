/*
 * Holds one labelled, indexed data point and its per-k outlier working state. Fields are private
 * vars behind private accessors, exposed through public get/set wrappers. initialize sizes four
 * parallel arrays (values, k-distances, neighbor indices, LOFs), one slot per k in an inclusive
 * range, and must run before any indexed accessor, since those arrays are null until then. Other
 * code fills the slots, the neighbor records, the average, the proportion and the maximum LOF, and
 * markOutlierAtThreshold turns the proportion into the outlier flag.
 */
package com.datastax.data.prepare.spark.dataset.params

class OutlierPoint(val label: String, val index: Long, vector: Array[Double]) {

  private def isOutlier: Boolean = this.outlier
  private def setOutlier(x: Boolean): Unit = this.outlier = x
  /**
   * Starts false and is only ever set to true by markOutlierAtThreshold.
   */
  private var outlier: Boolean = false

  private def getPreKMeanValue: Double = this.preKMean
  private def setPreKMeanValue(x: Double): Unit = this.preKMean = x
  private var preKMean: Double = 0
  private def getProportionValue: Double = this.proportion
  private def setProportionValue(x: Double): Unit = this.proportion = x
  private var proportion: Double = 0.0

  private def getContainerArray: Array[OutlierRecord] = this.container
  private def setContainerArray(x: Array[OutlierRecord]): Unit = this.container = x
  /**
   * Null until setContainer is called; the getter returns whatever array was last set.
   */
  private var container: Array[OutlierRecord] = _

  private def getKSizeValue: Int = this.kSize
  private def setKSizeValue(x: Int): Unit = this.kSize = x
  private var kSize: Int = 0

  private def getValues: Array[Double] = this.values
  private def setValues(x: Array[Double]): Unit = this.values = x
  private var values: Array[Double] = _
  private def getKDistances: Array[Double] = this.kDistances
  private def setKDistances(x: Array[Double]): Unit = this.kDistances = x
  private var kDistances: Array[Double] = _
  private def getNeighborIndices: Array[Int] = this.neighborIndices
  private def setNeighborIndices(x: Array[Int]): Unit = this.neighborIndices = x
  private var neighborIndices: Array[Int] = _
  private def getLofs: Array[Double] = this.lofs
  private def setLofs(x: Array[Double]): Unit = this.lofs = x
  private var lofs: Array[Double] = _
  private def getMaxLOFValue: Double = this.maxLOF
  private def setMaxLOFValue(x: Double): Unit = this.maxLOF = x
  private var maxLOF: Double = 0.0

  def getVector: Array[Double] = this.vector
  def getPreKMean: Double = getPreKMeanValue
  def getOutlierStatus: Boolean = isOutlier
  def getProportion: Double = getProportionValue
  def getContainer: Array[OutlierRecord] = getContainerArray
  def getMaxLOF: Double = getMaxLOFValue

  /**
   * The range is inclusive: lower 3 and upper 5 give kSize 3, with slots 0 to 2. Calling it again
   * replaces all four arrays with fresh zero-filled ones.
   */
  def initialize(lower: Int, upper: Int): Unit = {
    setKSizeValue(upper - lower + 1)
    setValues(new Array[Double](getKSizeValue))
    setKDistances(new Array[Double](getKSizeValue))
    setNeighborIndices(new Array[Int](getKSizeValue))
    setLofs(new Array[Double](getKSizeValue))
  }
  def getKSize: Int = getKSizeValue
  def setPreKMean(avg: Double): Unit = setPreKMeanValue(avg)

  /**
   * Slot i must be below kSize; before initialize the array is null and the access throws.
   */
  def getValueAt(i: Int): Double = getValues(i)
  def setValueAt(d: Double, i: Int): Unit = getValues(i) = d
  /**
   * Length of the constructor vector, unrelated to kSize.
   */
  def dimensions: Int = getVector.length
  def setOutlierStatus(f: Boolean): Unit = setOutlier(f)
  def setContainer(kd: Array[OutlierRecord]): Unit = setContainerArray(kd)
  def setProportion(p: Double): Unit = setProportionValue(p)

  def setKDistanceAt(value: Double, i: Int): Unit = getKDistances(i) = value
  def getKDistanceAt(i: Int): Double = getKDistances(i)
  def setNeighborIndexAt(value: Int, i: Int): Unit = getNeighborIndices(i) = value
  def getNeighborIndexAt(i: Int): Int = getNeighborIndices(i)
  def setLofAt(value: Double, i: Int): Unit = getLofs(i) = value
  def getLofAt(i: Int): Double = getLofs(i)
  def setMaxLOF(l: Double): Unit = setMaxLOFValue(l)

  /**
    * Check whether this point is an outlier or not at the given threshold
    *
    * @param p threshold to mark the point as outlier
    */
  def markOutlierAtThreshold(p: Double): Unit = {
    // A proportion below p leaves the flag unchanged, so a point already marked stays an outlier.
    if (getProportionValue >= p) setOutlierStatus(true)
  }
}
