package org.apache.spark.mllib.evaluation

import org.apache.spark.rdd.RDD

/**
 * Gain, lift and KS curves of a binary classifier against the reach, the share of all records
 * scored at or above a threshold. The thresholds are the distinct scores in descending order; when
 * there are at least twice numBins of them, consecutive scores are grouped into about numBins bins
 * (numBins 0 keeps them all). A label above 0.5 counts as positive.
 */
class ReachCurveMetrics(scoreAndLabels: RDD[(Double, Double)], numBins: Int) extends Serializable {

  // (positives, negatives) of each bin, the highest scores first
  @transient private lazy val bins: RDD[(Long, Long)] = {
    val counts = scoreAndLabels
      .map { case (score, label) => (score, if (label > 0.5) (1L, 0L) else (0L, 1L)) }
      .reduceByKey((a, b) => (a._1 + b._1, a._2 + b._2))
      .sortByKey(ascending = false)
      .values
    val grouping = if (numBins > 0) counts.count() / numBins else 0L
    if (grouping < 2) {
      counts
    } else {
      counts.mapPartitions(_.grouped(grouping.toInt).map(g => (g.map(_._1).sum, g.map(_._2).sum)))
    }
  }

  // counts before each partition; the last entry holds all positives and negatives
  @transient private lazy val offsets: Array[(Long, Long)] = bins
    .mapPartitions(it => Iterator(it.foldLeft((0L, 0L))((a, b) => (a._1 + b._1, a._2 + b._2))))
    .collect()
    .scanLeft((0L, 0L))((a, b) => (a._1 + b._1, a._2 + b._2))

  /** (reach, value) at each threshold, value = f(true positives, false positives, positives, negatives) */
  private def curve(f: (Long, Long, Long, Long) => Double): RDD[(Double, Double)] = {
    val starts = offsets
    val (positives, negatives) = starts.last
    bins.mapPartitionsWithIndex { (i, it) =>
      var (tp, fp) = starts(i)
      it.map { case (p, n) =>
        tp += p
        fp += n
        ((tp + fp).toDouble / (positives + negatives), f(tp, fp, positives, negatives))
      }
    }
  }

  /** The gain curve: recall at each reach. */
  def reachRecall(): RDD[(Double, Double)] = curve((tp, _, p, _) => tp.toDouble / p)

  /** Precision at each reach divided by the share of positives. */
  def reachLift(): RDD[(Double, Double)] = curve((tp, fp, p, n) => tp.toDouble / (tp + fp) / (p.toDouble / (p + n)))

  /** False positive rate at each reach (same reach values as reachTpr). */
  def reachFpr(): RDD[(Double, Double)] = curve((_, fp, _, n) => fp.toDouble / n)

  /** True positive rate at each reach (same reach values as reachFpr). */
  def reachTpr(): RDD[(Double, Double)] = curve((tp, _, p, _) => tp.toDouble / p)
}
