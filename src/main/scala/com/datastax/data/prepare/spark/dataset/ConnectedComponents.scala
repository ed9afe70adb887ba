/*
 * Parses "a,b" edge strings into a GraphX graph and returns each connected component as one string
 * of its vertex ids joined by semicolons. Null entries are skipped, and each other entry needs at
 * least two comma-separated integers or parsing throws.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.api.java.JavaSparkContext
import org.apache.spark.graphx.{Edge, Graph}

import java.util
import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

object ConnectedComponents {

   def findConnectedComponents(sc: JavaSparkContext, listRemain: util.List[String]): java.util.List[String] = {
      val edges = new ListBuffer[Edge[Int]]()
      listRemain.asScala.withFilter(_ != null).foreach(edge => {
         val splits = edge.split(",")
         edges += Edge(splits(0).toLong, splits(1).toLong)
      })
      val edgeRdd = JavaSparkContext.toSparkContext(sc).parallelize(edges)
      val graph = Graph.fromEdges[Double, Int](edgeRdd, 0)
      var listResult = new ListBuffer[String]()
      // Each vertex is labelled with the lowest vertex id in its component, so edges "1,2", "2,3"
      // and "5,6" give the results "1;2;3" and "5;6", in no fixed order.
      val cc = graph.connectedComponents()
      // group vertex ids by their component id
      val tuples = cc.vertices.map(x => (x._2, x._1)).groupByKey()
      listResult = new ListBuffer[String]()
      tuples.collect().foreach(row => {
         listResult += row._2.mkString(";")
      })
      listResult.asJava
   }
}
