/*
 * Checks two FpGrowthApi functions. mergeSimilarGroups folds itemsets that overlap within the same
 * group into one merged set. writeRdd writes groups to a file while leaving Hadoop's cached
 * FileSystem for the configuration open.
 */
package org.apache.spark.mllib.fpgrowth

import java.io.File
import java.nio.file.Files

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.junit.Assert._
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.Rule

class FpGrowthPipelineTest {

  private val folder = new TemporaryFolder
  @Rule def tmp: TemporaryFolder = folder

  /**
   * Builds a one-partition RDD of (group, items), splitting each item string on spaces into an
   * Array[Any].
   */
  private def itemsets(sets: (String, String)*) =
    TestFlow.spark().sparkContext.parallelize(sets.map(s => (s._1, s._2.split(" ").map(i => i: Any))), 1)

  @Test def testMergeSimilarGroupsFoldsEveryMatchIntoTheFirst(): Unit = {
    // in g, "a c e" shares one item with each of the three itemsets before it (p = 0.3 of 3 items),
    // so the four make one
    val merged = FpGrowthApi.mergeSimilarGroups(itemsets("g" -> "a b", "g" -> "c d", "g" -> "e f", "g" -> "a c e", "g" -> "z",
      "h" -> "a b", "k" -> "a b", "k" -> "c d"), 0.3, 2)
    // Itemsets in h and k are never merged with g's, the single-item set "z" is absent from the
    // result, and k's two sets share nothing, so they stay apart.
    assertEquals(Set("g" -> Set("a", "b", "c", "d", "e", "f"), "h" -> Set("a", "b"), "k" -> Set("a", "b"), "k" -> Set("c", "d")),
      merged.collect().map(m => m._1 -> m._2.toSet).toSet)
    // The count also catches duplicate rows that the conversion to a Set above would hide.
    assertEquals(4, merged.count())
  }

  @Test def testWriteRddKeepsTheSharedFileSystemOpen(): Unit = {
    val conf = new Configuration()
    conf.set("fs.defaultFS", "file:///")
    // FileSystem.get returns a cached instance for this configuration; assertSame below fails if
    // writeRdd closed it and a new one had to be created.
    val shared = FileSystem.get(conf)
    val out = new File(folder.getRoot, "groups.csv")
    FpGrowthApi.writeRdd(itemsets("g" -> "a b"), "file:///", out.getAbsolutePath)
    // The file holds a header line, then each group with its items joined by ";".
    assertEquals(Seq("stock,class_member", "g,a;b"), Files.readAllLines(out.toPath).asScala)
    assertSame(shared, FileSystem.get(conf))
  }
}
