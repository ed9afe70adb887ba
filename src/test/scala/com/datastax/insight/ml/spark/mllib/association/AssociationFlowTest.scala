/*
 * Runs FP-growth and PrefixSpan components on small text data and checks, through KEPT, the
 * frequent itemsets and sequences they return. It then runs the grouped FP-growth component on
 * JSON baskets and checks the CSV it writes. PrefixSpan is fed twice, once from lines it splits
 * itself and once from sequences MllibSteps already built, and both runs must give the same
 * patterns.
 */
package com.datastax.insight.ml.spark.mllib.association

import java.io.File
import java.nio.file.Files

import scala.collection.JavaConverters._

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.mllib.MllibSteps
import com.datastax.insight.ml.spark.mllib.MllibSteps.KEPT
import org.apache.spark.mllib.fpm.{FPGrowthModel, PrefixSpanModel}
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Before, Rule, Test}

class AssociationFlowTest {

  private val S = "java.lang.String"
  private val O = "java.lang.Object"
  private val RDD = "org.apache.spark.api.java.JavaRDD"

  private val folder = new TemporaryFolder
  @Rule def tmp: TemporaryFolder = folder

  @Before def steps(): Unit = { MllibSteps.register(); KEPT.clear() }

  /**
   * Items inside each itemset are sorted and the result is a set, so neither Spark's item order
   * nor the pattern order affects the comparison.
   */
  private def patterns(key: String): Set[(Seq[Seq[Int]], Long)] = KEPT.get(key).asInstanceOf[PrefixSpanModel[Integer]].freqSequences.collect()
    .map(s => (s.javaSequence.asScala.map(_.asScala.map(_.toInt).sorted), s.freq)).toSet

  @Test def testFrequentItemsetsAndSequences(): Unit = {
    // Nodes 4 and 6 get the same three sequences. Node 4 receives them as lines it splits, with
    // ";" between itemsets and " " between items; node 6 receives them already split by
    // MllibSteps.sequences.
    new TestFlow()
      .node(1, "RDDLoader.file", S, MlFlow.write(folder.getRoot, "baskets.txt", "a;b", "a;b;c", "a;c", "b;c"))
      .node(2, "FPGrowthEvaluator.evaluate", RDD, "${output}", S, ";", "double", "0.5", "int", "2", "double", "0.6")
      .node(3, "RDDLoader.file", S, MlFlow.write(folder.getRoot, "sequences.txt", "1 2;3", "1;3", "1 2;3;1"))
      .node(4, "PrefixSpanEvaluator.evaluate", RDD, "${output}", S, ";", S, " ", "double", "0.6", "int", "3")
      .node(5, "MllibSteps.sequences", S, "1 2;3|1;3|1 2;3;1")
      .node(6, "PrefixSpanEvaluator.evaluate", RDD, "${output}", "double", "0.6", "int", "3")
      .node(7, "MllibSteps.keep", S, "items", O, "${output}")
      .node(8, "MllibSteps.keep", S, "lines", O, "${output}")
      .node(9, "MllibSteps.keep", S, "sequences", O, "${output}")
      .chain(0, 1, 2, 7).chain(0, 3, 4, 8).chain(0, 5, 6, 9)
      .run()
    val items = KEPT.get("items").asInstanceOf[FPGrowthModel[String]].freqItemsets.collect().map(i => (i.items.toSet, i.freq)).toSet
    // Each item is in 3 of the 4 baskets and each pair is in 2; a, b and c together occur in only
    // one basket and are absent from the expected sets.
    assertEquals(Set(Set("a") -> 3L, Set("b") -> 3L, Set("c") -> 3L, Set("a", "b") -> 2L, Set("a", "c") -> 2L, Set("b", "c") -> 2L), items)
    // a pattern must be in 2 of the 3 sequences
    assertEquals(Set(Seq(Seq(1)) -> 3L, Seq(Seq(2)) -> 2L, Seq(Seq(3)) -> 3L, Seq(Seq(1, 2)) -> 2L, Seq(Seq(1), Seq(3)) -> 3L,
      Seq(Seq(2), Seq(3)) -> 2L, Seq(Seq(1, 2), Seq(3)) -> 2L), patterns("lines"))
    // 1 followed by 3 appears in all three sequences, while 3 followed by 1 is only in the third,
    // so it is absent from both results.
    assertEquals(patterns("lines"), patterns("sequences"))
  }

  /** Runs grouped FP-growth on the JSON baskets; the lines of the CSV it writes. */
  private def groupedFpGrowth(baskets: String*): Seq[String] = {
    // The baskets are written one JSON object per line; the flow groups them by stock, reads the
    // items column and writes the merged itemsets to groups.csv, whose lines are returned.
    val data = folder.newFile("baskets.json")
    Files.write(data.toPath, baskets.asJava)
    val out = new File(folder.getRoot, "groups.csv")
    val flow = new TestFlow()
      .node(1, "DataSetLoader.file", S, "json", S, data.getAbsolutePath)
      .node(2, "FPGrowthEvaluator.fpgrowth", "org.apache.spark.sql.Dataset", "${output}", S, "stock", S, "items", "double", "0.5",
        "int", "1", "long", "1", "double", "0.5", "int", "2", S, "file:///", S, out.getAbsolutePath)
      .chain(0, 1, 2)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    Files.readAllLines(out.toPath).asScala
  }

  @Test def testGroupedFpGrowthWritesMergedItemsetsToCsv(): Unit = {
    // Within s1, a and b are together in all three baskets while c and d each appear once; s2 has
    // x and y together twice, in either order.
    val lines = groupedFpGrowth("""{"stock":"s1","items":["a","b","c"]}""", """{"stock":"s1","items":["a","b"]}""",
      """{"stock":"s1","items":["b","a","d"]}""", """{"stock":"s2","items":["x","y"]}""", """{"stock":"s2","items":["y","x"]}""")
    assertEquals("stock,class_member", lines.head)
    // itemsets of two or more items seen more than once in their group
    assertEquals(Set("s1" -> Set("a", "b"), "s2" -> Set("x", "y")),
      lines.tail.map(_.split(",")).map(l => l(0) -> l(1).split(";").toSet).toSet)
  }

  /** Baskets without a group value give a CSV of the header alone. */
  @Test def testGroupedFpGrowthWithoutGroups(): Unit = {
    // A null stock leaves no group, so only the header is written.
    assertEquals(Seq("stock,class_member"), groupedFpGrowth("""{"stock":null,"items":["a","b"]}"""))
  }
}
