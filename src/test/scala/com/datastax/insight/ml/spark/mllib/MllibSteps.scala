package com.datastax.insight.ml.spark.mllib

import java.lang.{Double => JDouble, Integer => JInteger}
import java.util.concurrent.ConcurrentHashMap

import scala.collection.JavaConverters._

import com.alibaba.fastjson.JSON
import com.datastax.insight.{TestDb, TestFlow}
import com.datastax.insight.core.conf.Components
import org.apache.spark.api.java.{JavaPairRDD, JavaRDD, JavaSparkContext}
import org.apache.spark.mllib.linalg.{Vector, Vectors}
import org.apache.spark.mllib.regression.{IsotonicRegression, IsotonicRegressionModel, LabeledPoint}

/**
 * Test components standing for the nodes upstream of the MLlib flows: they make small RDDs and
 * values from text ("|" between records, " " between numbers), and keep what a flow hands them.
 */
object MllibSteps {

  val KEPT = new ConcurrentHashMap[String, AnyRef]()

  private def sc = JavaSparkContext.fromSparkContext(TestFlow.spark().sparkContext)
  private def records(text: String) = text.split("\\|").toSeq
  private def numbers(record: String) = record.trim.split(" +").map(_.toDouble)
  private def rdd[T](values: Seq[T]): JavaRDD[T] = sc.parallelize(values.asJava, 1)

  def keep(label: String, value: AnyRef): AnyRef = { KEPT.put(label, value); value }

  /** "label f1 f2 ..." records. */
  def points(text: String): JavaRDD[LabeledPoint] =
    rdd(records(text).map(r => new LabeledPoint(numbers(r).head, Vectors.dense(numbers(r).tail))))

  def vectors(text: String): JavaRDD[Vector] = rdd(records(text).map(r => Vectors.dense(numbers(r))))

  def words(text: String): JavaRDD[java.util.List[String]] = rdd(records(text).map(_.trim.split(" ").toList.asJava))

  /** "1 2;3" records: itemsets split on ";", items on " ". */
  def sequences(text: String): JavaRDD[java.util.List[java.util.List[JInteger]]] =
    rdd(records(text).map(_.split(";").toList.map(s => numbers(s).map(d => JInteger.valueOf(d.toInt)).toList.asJava).asJava))

  /** "predicted;actual" label sets. */
  def labelSets(text: String): JavaRDD[(Array[Double], Array[Double])] =
    rdd(records(text).map(_.split(";", -1).map(s => if (s.trim.isEmpty) Array[Double]() else numbers(s))).map(a => (a(0), a(1))))

  /** "label feature weight" records. */
  def triples(text: String): JavaRDD[(JDouble, JDouble, JDouble)] =
    rdd(records(text).map(numbers).map(n => (JDouble.valueOf(n(0)), JDouble.valueOf(n(1)), JDouble.valueOf(n(2)))))

  def userProducts(text: String): JavaPairRDD[JInteger, JInteger] =
    JavaPairRDD.fromJavaRDD(rdd(records(text).map(numbers).map(n => (JInteger.valueOf(n(0).toInt), JInteger.valueOf(n(1).toInt)))))

  def vector(text: String): Vector = Vectors.dense(numbers(text))

  def isotonic(data: JavaRDD[(JDouble, JDouble, JDouble)]): IsotonicRegressionModel = new IsotonicRegression().run(data)

  /** The indicator key of the metrics a flow saved in d_dag_metrics. */
  def metric(flowId: Long, key: String): Double = JSON.parseObject(TestDb.query(
    "SELECT model_metrics FROM d_dag_metrics WHERE flow_id = ? AND model_metrics LIKE ?", Long.box(flowId), "%\"" + key + "\"%")
    .toString).getJSONObject("indicator").getDoubleValue(key)

  private lazy val registered = {
    val steps = Seq("keep", "points", "vectors", "words", "sequences", "labelSets", "triples", "userProducts",
      "vector", "isotonic")
    for ((step, i) <- steps.zipWithIndex) {
      TestDb.update("REPLACE INTO d_component (id, name, class_name, method_name, `type`, orderno, platform) VALUES (?, ?, ?, ?, 'test', 0, 'spark')",
        Long.box(9500L + i), "MllibSteps." + step, "com.datastax.insight.ml.spark.mllib.MllibSteps", step)
    }
    Components.setComponents(null) // the next flow reloads the registry with these rows
    true
  }

  /** Registers these steps (d_component ids 9500 and up) once per JVM. */
  def register(): Unit = registered
}
