/*
 * Gives callers a second object for the divisive clustering routines of ClusterSimilarity, with
 * identical signatures. clusterUntilThreshold repeats processInteractions. That method takes the
 * highest-similarity rows as a new cluster through collectInteractionIds and gathers the remaining
 * ids with collectClusterMembers. It then rebuilds the affected rows through buildClusterData,
 * which calls computeClusterSimilarity once per remaining member and shapes its output with
 * buildSchema.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row}

/**
 * Every method forwards unchanged to ClusterSimilarity.
 */
object ClusterSimilarityFacade {
  /**
   * The result has only the sim and cluster columns, with cluster being x and y joined by ";".
   */
  def clusterUntilThreshold(dataset: DataFrame, x: String, y: String, sim: String, intera: Int, threshold: Double, min_sim: Double): DataFrame
  = ClusterSimilarity.clusterUntilThreshold(dataset, x, y, sim, intera, threshold, min_sim)

  /**
   * Reads the first two fields of each row as strings.
   */
  def collectInteractionIds(interaData: Seq[Row]): Seq[String]
  = ClusterSimilarity.collectInteractionIds(interaData)

  def collectClusterMembers(dataset: DataFrame, class_one: String, class_two: String, sim: String): Seq[String]
  = ClusterSimilarity.collectClusterMembers(dataset, class_one, class_two, sim)

  /**
   * The result is the matching sims summed and divided by the size of new_class_dif, to four
   * decimals: sims 0.8 and 0.6 with four members give "0.3500".
   */
  def computeClusterSimilarity(dataset: DataFrame, class_one: String, class_two: String, sim: String, new_class_dif: Seq[String], u_id: String): String
  = ClusterSimilarity.computeClusterSimilarity(dataset, class_one, class_two, sim, new_class_dif, u_id)

  /**
   * Each props_dif entry yields one all-string row whose first column is every member of
   * new_class_dif joined by ";".
   */
  def buildClusterData(dataset: DataFrame, class_one: String, class_two: String, sim: String,
                       props_dif: Seq[String], new_class_dif: Seq[String]): DataFrame
  = ClusterSimilarity.buildClusterData(dataset, class_one, class_two, sim,
    props_dif, new_class_dif)

  def processInteractions(dataset: DataFrame, class_one: String, class_two: String, sim: String, intera: Int, threshold: Double): DataFrame
  = ClusterSimilarity.processInteractions(dataset, class_one, class_two, sim, intera, threshold)


  /**
   * All three fields are nullable strings named after the arguments.
   */
  def buildSchema(class_one: String, class_two: String, sim: String): StructType = ClusterSimilarity.buildSchema(class_one, class_two, sim)

}
