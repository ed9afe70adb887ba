package com.datastax.insight.ml.spark

import com.datastax.insight.{TestDb, TestFlow}

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import org.apache.spark.sql.Row
import org.junit.rules.TemporaryFolder

/**
 * Builds the flows of the ML component tests: a chain of nodes, each taking the data of the one
 * before it as its first input, run by the engine as SparkAgent runs a stored flow.
 */
class MlFlow(loader: String, loaderParams: String*) {

  import MlFlow._

  val flow = new TestFlow()
  private var id = 1L
  private var last = 1L
  flow.node(1, loader, loaderParams: _*).chain(0, 1)

  /** component(data, params...) */
  def step(component: String, params: String*): MlFlow = {
    id += 1
    flow.node(id, component, (Seq(DS, OUT) ++ params): _*).chain(last, id)
    last = id
    this
  }

  /** model = fit(data, params...), then transform(model, data) */
  def fit(component: String, params: String*)(transform: String, modelType: String): MlFlow = {
    val data = last
    step(component, params: _*)
    use(data, transform, modelType)
  }

  /** operator = getOperator(params...), then call(operator, data) */
  def operator(component: String, params: String*)(call: String, operatorType: String): MlFlow = {
    val data = last
    id += 1
    flow.node(id, component, params: _*).chain(last, id)
    last = id
    use(data, call, operatorType)
  }

  /** call(result of the last node, data of node `data`) */
  def use(data: Long, call: String, firstType: String, params: String*): MlFlow = {
    id += 1
    flow.node(id, call, (Seq(firstType, OUT, DS, OUT) ++ params): _*).edge(last, id, 0, 0).edge(data, id, 0, 1)
    last = id
    this
  }

  /** A second data node, DataSetLoader.file(type, path); its id. */
  def source(format: String, path: String): Long = {
    id += 1
    flow.node(id, "DataSetLoader.file", S, format, S, path).chain(0, id)
    id
  }

  /** A second data node, DatumLoader.load of a d_data_set row made for the file; its id. */
  def datumSource(path: String): Long = {
    id += 1
    flow.node(id, "DatumLoader.load", L, register(path)).chain(0, id)
    id
  }

  /** A node component(data of node from, params...) beside the chain; its id. */
  def branch(from: Long, component: String, params: String*): Long = {
    id += 1
    flow.node(id, component, (Seq(DS, OUT) ++ params): _*).chain(from, id)
    id
  }

  /** Runs the flow; it must succeed. */
  def run(): Unit = {
    flow.run()
    org.junit.Assert.assertEquals("flow status", Integer.valueOf(0), flow.status())
  }

  /** Runs the flow with DataSetWriter.save of the last node's data as parquet into a new folder of dir; the rows written. */
  def rows(dir: TemporaryFolder): Array[Row] = {
    val out = new File(dir.getRoot, "out-" + flow.flowId).getAbsolutePath
    step("DataSetWriter.save", S, "parquet", S, "overwrite", S, out).run()
    TestFlow.spark().read.parquet(out).collect()
  }
}

object MlFlow {
  val S = "java.lang.String"
  val I = "java.lang.Integer"
  val L = "java.lang.Long"
  val D = "java.lang.Double"
  val B = "java.lang.Boolean"
  val DS = "org.apache.spark.sql.Dataset"
  val OUT = "${output}"

  /** A flow starting with DataSetLoader.file(type, path). */
  def load(format: String, path: String): MlFlow = new MlFlow("DataSetLoader.file", S, format, S, path)

  /** A flow starting with DatumLoader.load of a d_data_set row made for the file. */
  def datum(path: String): MlFlow = new MlFlow("DatumLoader.load", L, register(path))

  /** A d_data_set row for the file; its id. */
  def register(path: String): String = {
    val id = path.hashCode.abs % 1000000 + 1000
    TestDb.update("REPLACE INTO d_data_set (id, name, node_type, file_name, path) VALUES (?, ?, 'file', ?, ?)",
      Long.box(id), new File(path).getName, new File(path).getName, path)
    id.toString
  }

  /** Types and values for components whose parameters are all left empty but the given ones. */
  def nulls(types: String*): Seq[String] = types.flatMap(t => Seq(t, ""))

  def write(dir: File, name: String, lines: String*): String = {
    val file = new File(dir, name)
    Files.write(file.toPath, lines.mkString("", "\n", "\n").getBytes(StandardCharsets.UTF_8))
    file.getAbsolutePath
  }

  /** Two classes split by x0 + x1 = 1 on a grid; the test set is the grid shifted. */
  def twoClasses(shift: Double): Seq[(Int, Seq[Double])] =
    for (i <- 0 to 5; j <- 0 to 5) yield {
      val (x0, x1) = (i / 5.0 + shift, j / 5.0 + shift)
      (if (x0 + x1 > 1) 1 else 0, Seq(x0, x1))
    }

  /** Three classes, each with its own large feature. */
  def threeClasses(shift: Double): Seq[(Int, Seq[Double])] =
    for (c <- 0 to 2; j <- 0 to 8) yield (c, Seq.tabulate(3)(f => if (f == c) 5 + j / 2.0 + shift else 1 + shift))

  def libsvm(rows: Seq[(Int, Seq[Double])]): Seq[String] =
    rows.map { case (label, x) => label + x.zipWithIndex.map { case (v, i) => s" ${i + 1}:$v" }.mkString }

  /** CSV lines with a header: label,x0,x1... */
  def csv(rows: Seq[(Int, Seq[Double])]): Seq[String] =
    ("label" +: rows.head._2.indices.map(",x" + _)).mkString +: rows.map { case (label, x) => (label +: x).mkString(",") }
}
