package com.datastax.insight.ml.spark.ml.classification

import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.apache.spark.ml.linalg.Vector
import org.apache.spark.sql.Row
import org.junit.Assert.{assertArrayEquals, assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Assume, Rule, Test}

class ClassifiersTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val M = "org.apache.spark.ml.classification."

  /** Fits the component on one set, transforms another; the share of right predictions. */
  private def accuracy(train: Seq[(Int, Seq[Double])], test: Seq[(Int, Seq[Double])], wrapper: String, modelType: String, params: String*): Double = {
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(train): _*)).step(wrapper + ".fit", params: _*)
    val rows = flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(test): _*)), wrapper + ".transform", M + modelType).rows(tmp)
    assertEquals(test.size, rows.length)
    rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("label")).toDouble / rows.length
  }

  @Test def testEachClassifierFitsOneSetAndPredictsAnother(): Unit = {
    val (train, test) = (twoClasses(0), twoClasses(0.05))
    val (train3, test3) = (threeClasses(0), threeClasses(0.1))
    val results = Map(
      "tree" -> accuracy(train, test, "DecisionTreeClassifierWrapper", "DecisionTreeClassificationModel", nulls(S, S, I, I, I, D, I, B, I, S): _*),
      "gbt" -> accuracy(train, test, "GradientBoostedTreeClassifier", "GBTClassificationModel",
        nulls(S, S) ++ Seq(I, "5") ++ nulls(I, I, I, D, I, B, I, S, D, L, D, S): _*),
      "forest" -> accuracy(train, test, "RandomForestClassifierWrapper", "RandomForestClassificationModel",
        nulls(S, S, I, I, I, D, I, B, I, S, D) ++ Seq(I, "5", S, "") : _*),
      "logistic" -> accuracy(train, test, "LogisticRegressionWrapper", "LogisticRegressionModel", nulls(S, S) ++ Seq(I, "20") ++ nulls(D, D, D, D, B, B, S): _*),
      "perceptron" -> accuracy(train3, test3, "MultilayerPerceptronClassifierWrapper", "MultilayerPerceptronClassificationModel",
        nulls(S, S) ++ Seq(S, "3;6;3", I, "", L, "1", I, "100") ++ nulls(D, D, S): _*),
      "bayes" -> accuracy(train3, test3, "NaiveBayesClassifier", "NaiveBayesModel", nulls(S, S, D, S): _*))
    results.foreach { case (name, share) => assertTrue(name + " " + share, share >= 0.8) }
  }

  @Test def testLinearSvcIsBuiltThenFitted(): Unit = {
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(twoClasses(0)): _*))
      .operator("LinearSVCWrapper.getOperator", nulls(I, B) ++ Seq(I, "20") ++ nulls(D, B, D, D, S, S, S, S): _*)("LinearSVCWrapper.fit", M + "LinearSVC")
    val rows = flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(twoClasses(0.05)): _*)),
      "LinearSVCWrapper.transform", M + "LinearSVCModel").rows(tmp)
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("label")) >= rows.length * 0.8)
  }

  @Test def testOneVsRestTakesItsOwnColumnsAndWeights(): Unit = {
    val rename = "SELECT label AS y, features AS f, 1.0 AS w FROM __THIS__"
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(threeClasses(0)): _*))
      .step("SQLTransformerWrapper.transform", S, rename)
      .step("OneVsRestClassifier.fit", Seq(S, "f", S, "y", I, "20") ++ nulls(D, D, D, D, B, B) ++ Seq(S, "w"): _*)
    val test = flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(threeClasses(0.1)): _*))
    flow.flow.node(20, "SQLTransformerWrapper.transform", DS, OUT, S, rename).chain(test, 20)
    val rows = flow.use(20, "OneVsRestClassifier.transform", M + "OneVsRestModel").rows(tmp)
    assertEquals(27, rows.length)
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("y")) >= 20)
  }

  /** k = 3 outvotes the nearest neighbour; the probability is the share of the votes. */
  @Test def testKnnVotesOfTheKNearest(): Unit = {
    val train = Seq(1 -> Seq(0.0, 0.0), 0 -> Seq(1.0, 0.0), 0 -> Seq(0.0, 1.0), 1 -> Seq(5.0, 5.0), 1 -> Seq(5.0, 6.0), 1 -> Seq(6.0, 5.0))
    val test = Seq(1 -> Seq(0.1, 0.1), 1 -> Seq(5.2, 5.2))
    def predict(k: String): Array[Row] = {
      val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(train): _*))
        .step("KNNClassifierWrapper.fit", Seq(D, "", S, "", S, "", I, k) ++ nulls(L, I, I, I, S, S, S): _*)
      flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(test): _*)), "KNNClassifierWrapper.transform",
        M + "KNNClassificationModel").rows(tmp).sortBy(_.getAs[Vector]("features")(0))
    }
    val three = predict("3")
    assertArrayEquals(Array(0.0, 1.0), three.map(_.getAs[Double]("prediction")), 0)
    assertArrayEquals(Array(2 / 3.0, 1 / 3.0), three(0).getAs[Vector]("probability").toArray, 1e-9)
    assertArrayEquals(Array(1.0, 1.0), predict("1").map(_.getAs[Double]("prediction")), 0)
  }

  /** XGBoost takes dense vectors from the assembler (it rejects sparse ones when missing values are NaN). */
  @Test def testXgboostFitsOneSetAndPredictsAnother(): Unit = {
    Assume.assumeTrue(Set("amd64", "x86_64").contains(System.getProperty("os.arch")))
    val assemble = Seq(S, "x0;x1", S, "features")
    val flow = MlFlow.datum(write(tmp.getRoot, "train.csv", csv(twoClasses(0.05)): _*))
      .step("VectorAssemblerWrapper.transform", assemble: _*)
      .step("XgboostClassifier.fit", nulls(S, S, S, I) ++ Seq(I, "3", D, "0.5", S, "binary:logistic", I, "10", I, "1", D, ""): _*)
    val test = flow.branch(flow.datumSource(write(tmp.getRoot, "test.csv", csv(twoClasses(0.1)): _*)), "VectorAssemblerWrapper.transform", assemble: _*)
    val rows = flow.use(test, "XgboostClassifier.transform", "ml.dmlc.xgboost4j.scala.spark.XGBoostClassificationModel").rows(tmp)
    assertEquals(36, rows.length)
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Int]("label")) >= 30)
  }
}
