/*
 * Forwards a component search unchanged to ConnectedComponents and returns its semicolon-joined
 * vertex-id strings.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.api.java.JavaSparkContext

object ConnectedComponentsFacade {
   def findComponents(sc: JavaSparkContext, listRemain: java.util.List[String]): java.util.List[String] = {
      ConnectedComponents.findConnectedComponents(sc, listRemain)
   }
}
