/*
 * Exercises RddPipeline on the shared test Spark session: mining frequent itemsets per group key,
 * merging overlapping itemsets, exporting to one CSV file and to a saved folder, and running the
 * job's main in a child JVM. Both tests write only under the JUnit temporary folder, which the
 * rule creates before each test and deletes after it. In the first test each step feeds the next.
 * The merged RDD checked by the export assertions is the one built from the hand-made itemsets,
 * not from the mined ones.
 */
package com.datastax.data.prepare.spark.dataset

import java.io.File
import java.lang.management.ManagementFactory
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import com.datastax.insight.TestFlow
import org.apache.hadoop.fs.FileSystem
import org.junit.Assert.{assertEquals, assertSame, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

import scala.collection.JavaConverters._

class RddPipelineTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /**
   * Renders each (key, items) pair as key:items, sorting the items within a set and then the pairs
   * themselves, so the comparison does not depend on partition order or on item order inside a
   * set.
   */
  private def sets(rdd: org.apache.spark.rdd.RDD[(String, Array[Any])]) =
    rdd.collect().map(t => t._1 + ":" + t._2.map(_.toString).sorted.mkString(",")).toSeq.sorted

  @Test def testMinesMergesAndExports(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    val baskets = Seq(("s1", Seq("a", "b")), ("s1", Seq("a", "b", "c")), ("s2", Seq("x"))).toDF("Sec_code", "result")
    // Of s1's two baskets, a, b and {a,b} occur in both (support 1.0), while c occurs in only one
    // (0.5, below 0.6), so c and every set containing it are dropped; no set of s2 is expected.
    assertEquals(Seq("s1:a", "s1:a,b", "s1:b"), sets(RddPipeline.mineFrequentItemsets(baskets, "Sec_code", "result", 0.6, 1, 1)))

    // [a,c,e] overlaps [a,b], [c,d] and [e,f] enough, so all four make one group
    val found = spark.sparkContext.parallelize(Seq[(String, Array[Any])](("g", Array("a", "b")), ("g", Array("c", "d")),
      ("g", Array("e", "f")), ("g", Array("a", "c", "e"))), 1)
    val merged = RddPipeline.mergeRelated(found, 0.3, 0)
    assertEquals(Seq("g:a,b,c,d,e,f"), sets(merged))

    val dir = folder.getRoot.getPath
    val shared = FileSystem.get(spark.sparkContext.hadoopConfiguration)
    RddPipeline.exportRdd(merged, "file://" + dir, dir + "/one.csv")
    assertEquals(Seq("stock,class_member", "g,a;b;c;e;d;f"), Files.readAllLines(new File(dir, "one.csv").toPath).asScala)
    // the file system the session shares stays open
    assertSame(shared, FileSystem.get(spark.sparkContext.hadoopConfiguration))
    // saveRdd writes into base + "/csv"; read back with a header, the folder has one data row, the
    // single merged group g.
    RddPipeline.saveRdd(merged, "file://" + dir, "csv")
    assertEquals(1, spark.read.option("header", "true").csv(dir + "/csv").count())
  }

  /** The job's main, started in its own JVM on a local trade file and output folder. */
  @Test def testMainOnLocalFiles(): Unit = {
    val input = folder.newFile("trades.csv")
    val lines = for (acct <- Seq("u1", "u2", "u3"); day <- Seq("20200102", "20200103"))
      yield s"1,$acct,0,600000,s,$day,0930,B,100,10.0"
    // Accounts u1, u2 and u3 each buy stock 600000 on both days; u4 only sells once, on the second
    // day, and is not expected in the group.
    Files.write(input.toPath, (lines :+ "1,u4,0,600000,s,20200103,0930,S,100,10.0").asJava, StandardCharsets.UTF_8)
    val out = folder.newFolder("out")
    val java = System.getProperty("java.home") + "/bin/java"
    // Only the --add-opens flags of this JVM are passed on, so the child JVM gets the same module
    // openings this test was started with.
    val flags = ManagementFactory.getRuntimeMXBean.getInputArguments.asScala.filter(_.startsWith("--add-opens"))
    val command = (java +: flags) ++ Seq("-cp", System.getProperty("java.class.path"),
      "com.datastax.data.prepare.spark.dataset.RddPipeline", input.getPath, "file://" + out.getPath, "stock")
    val process = new ProcessBuilder(command.asJava).redirectErrorStream(true)
      .redirectOutput(new File(folder.getRoot, "main.log")).start()
    // Exit code 0 means main finished normally; its combined stdout and stderr go to main.log in
    // the temporary folder.
    assertEquals(0, process.waitFor())
    val written = new File(out, "stock").listFiles().filter(_.getName.endsWith(".csv"))
    val rows = Files.readAllLines(written.head.toPath).asScala
    assertEquals("stock,class_member", rows.head)
    // The row is found by its stock prefix, and its members are compared as a set, so their order
    // in the row is not relied on.
    assertTrue(rows.toString, rows.tail.exists(r => r.startsWith("600000,") && r.split(",")(1).split(";").toSet == Set("u1", "u2", "u3")))
  }
}
