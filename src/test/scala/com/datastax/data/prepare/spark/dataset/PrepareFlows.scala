package com.datastax.data.prepare.spark.dataset

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import com.datastax.insight.TestFlow
import org.apache.spark.sql.{Dataset, Row}

import scala.collection.JavaConverters._

/**
 * Test helpers: small JSON data files, and flows that load one and run a data-preparation
 * component on it through the engine.
 */
object PrepareFlows {
  val S = "java.lang.String"
  val D = "org.apache.spark.sql.Dataset"
  val JA = "com.alibaba.fastjson.JSONArray"
  val JO = "com.alibaba.fastjson.JSONObject"
  val I = "int"
  val Dbl = "double"
  val B = "boolean"

  /** Writes the JSON lines (one record each) into a new file in dir and returns its path. */
  def json(dir: File, lines: String*): String = {
    val f = File.createTempFile("data", ".json", dir)
    Files.write(f.toPath, lines.asJava, StandardCharsets.UTF_8)
    f.getPath
  }

  /** Node 1 loads the JSON file, node 2 calls the component on it; node 2's result. */
  def runOn(path: String, component: String, typesAndValues: String*): Dataset[Row] =
    new TestFlow().node(1, "DataSetLoader.file", S, "json", S, path)
      .node(2, component, (Seq(D, "${output}") ++ typesAndValues): _*)
      .chain(0, 1, 2).run().asInstanceOf[Dataset[Row]]

  /**
   * Runs the flow with a last node that writes node last's result as parquet into a new folder of
   * dir (a flow whose nodes have two inputs does not return its last result), and reads it back.
   */
  def result(flow: TestFlow, last: Long, dir: File): Dataset[Row] = {
    val out = new File(dir, "result-" + flow.flowId).getPath
    flow.node(99, "TestOperator.writeMidData", D, "${output}", S, "Overwrite", S, "parquet", B, "false", S, out)
      .chain(last, 99).run()
    TestFlow.spark().read.parquet(out)
  }

  /** The rows' values as strings (null as "null"), each row joined with ",", sorted. */
  def rows(ds: Dataset[_]): Seq[String] =
    ds.toDF().collect().map(_.toSeq.map(String.valueOf).mkString(",")).toSeq.sorted

  /** The values of one column in row order of a sort by that column. */
  def column(ds: Dataset[_], name: String): Seq[String] =
    ds.toDF().select(name).collect().map(r => String.valueOf(r.get(0))).toSeq
}
