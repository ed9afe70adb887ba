/*
 * Checks the classification components end to end, each reading libsvm or CSV files written to the
 * temporary folder. A classifier is fitted on one set, a second set generated with a nonzero
 * argument is transformed, and the prediction rows are read back. The accuracy helper holds the
 * fit-then-transform path most classifiers share. The other tests cover operators built first and
 * fitted after, one-vs-rest on renamed columns and inside a train-validation split, KNN voting and
 * XGBoost. Arguments go as type–value pairs, such as I, "5", and nulls fills the pairs left unset.
 */
package com.datastax.insight.ml.spark.ml.classification

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import java.io.File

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
    // The fit step follows the loaded training file; use feeds a separate test source, together
    // with the fitted model named by its full class, into the transform.
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(train): _*)).step(wrapper + ".fit", params: _*)
    val rows = flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(test): _*)), wrapper + ".transform", M + modelType).rows(tmp)
    assertEquals(test.size, rows.length)
    // The share of rows whose prediction equals the label; for example, 34 right of 36 gives about
    // 0.94.
    rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("label")).toDouble / rows.length
  }

  @Test def testEachClassifierFitsOneSetAndPredictsAnother(): Unit = {
    val (train, test) = (twoClasses(0), twoClasses(0.05))
    val (train3, test3) = (threeClasses(0), threeClasses(0.1))
    // Tree-based and logistic models use the two-class data, while the perceptron and naive Bayes
    // use the three-class data. The perceptron's layers 3;6;3 end in three outputs, one per class.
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
    // Every share is computed before any assertion, and the message names the component, so a
    // failure shows which one fell below 0.8.
    results.foreach { case (name, share) => assertTrue(name + " " + share, share >= 0.8) }
  }

  @Test def testLinearSvcIsBuiltThenFitted(): Unit = {
    // operator first builds the LinearSVC estimator from its parameters, then passes it to the fit
    // step, typed as LinearSVC.
    val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(twoClasses(0)): _*))
      .operator("LinearSVCWrapper.getOperator", nulls(I, B) ++ Seq(I, "20") ++ nulls(D, B, D, D, S, S, S, S): _*)("LinearSVCWrapper.fit", M + "LinearSVC")
    val rows = flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(twoClasses(0.05)): _*)),
      "LinearSVCWrapper.transform", M + "LinearSVCModel").rows(tmp)
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("label")) >= rows.length * 0.8)
  }

  /**
   * One-vs-rest on columns y, f and w: set by the eleven-argument fit, or taken from a configured
   * logistic regression by fit and by getOperator (here for a train-validation split).
   */
  @Test def testOneVsRestTakesItsOwnColumnsAndWeights(): Unit = {
    // Renames label to y and features to f and adds a constant weight of 1.0 as w, so the model
    // works only if it uses the column names it is given.
    val rename = "SELECT label AS y, features AS f, 1.0 AS w FROM __THIS__"
    // Features come from f, the label from y and weights from w. The direct fit and the
    // logistic-regression operator both take this one list.
    val columns = Seq(S, "f", S, "y", I, "20") ++ nulls(D, D, D, D, B, B) ++ Seq(S, "w")
    val (train, test) = (write(tmp.getRoot, "train.txt", libsvm(threeClasses(0)): _*), write(tmp.getRoot, "test.txt", libsvm(threeClasses(0.1)): _*))
    def assertPredicts(rows: Array[Row]): Unit = {
      // The three-class test set has 27 rows, and at least 20 of them must match y.
      assertEquals(27, rows.length)
      assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Double]("y")) >= 20)
    }
    def predictions(fit: MlFlow => MlFlow): Array[Row] = {
      // The training data is renamed before the caller's fit, which either fits directly or builds
      // the operator first.
      val flow = fit(MlFlow.load("libsvm", train).step("SQLTransformerWrapper.transform", S, rename))
      // Node 20 applies the same rename to the test source, so the model finds f and y there as
      // well.
      flow.flow.node(20, "SQLTransformerWrapper.transform", DS, OUT, S, rename).chain(flow.source("libsvm", test), 20)
      flow.use(20, "OneVsRestClassifier.transform", M + "OneVsRestModel").rows(tmp)
    }
    assertPredicts(predictions(_.step("OneVsRestClassifier.fit", columns: _*)))
    assertPredicts(predictions(_.operator("LogisticRegressionWrapper.getOperator", columns: _*)("OneVsRestClassifier.fit", M + "LogisticRegression")))

    val (ml, out) = ("org.apache.spark.ml.", new File(tmp.getRoot, "tvs").getAbsolutePath)
    // Node 4 wraps node 3's logistic regression as one-vs-rest, node 5 evaluates against y, and
    // container 6 sets node 3's maxIter to 20. The last edge number is node 7's argument slot:
    // data, estimator, grid, evaluator, then a 0.75 ratio.
    val flow = new TestFlow()
      .node(1, "DataSetLoader.file", S, "libsvm", S, train).node(2, "SQLTransformerWrapper.transform", DS, OUT, S, rename)
      .node(3, "LogisticRegressionWrapper.getOperator", columns: _*).node(4, "OneVsRestClassifier.getOperator", M + "Classifier", OUT)
      .node(5, "MulticlassClassificationEvaluatorWrapper.getOperator", S, "y", S, "")
      .container(6, "ParamGridBuilderWrapper.getOperator", "ParamGrid", null, S, "3.maxIter:20", "java.util.Map", "")
      .node(7, "TrainValidationSplitWrapper.fit", DS, OUT, ml + "Estimator", OUT, ml + "param.ParamMap[]", OUT,
        ml + "evaluation.Evaluator", OUT, D, "0.75", L, "1")
      .node(8, "DataSetLoader.file", S, "libsvm", S, test).node(9, "SQLTransformerWrapper.transform", DS, OUT, S, rename)
      .node(10, "TrainValidationSplitWrapper.transform", DS, OUT, ml + "tuning.TrainValidationSplitModel", OUT)
      .node(11, "DataSetWriter.save", DS, OUT, S, "parquet", S, "overwrite", S, out)
      .chain(0, 1, 2).chain(0, 3, 4).chain(0, 5).chain(3, 6)
      .edge(2, 7, 0, 0).edge(4, 7, 0, 1).edge(6, 7, 0, 2).edge(5, 7, 0, 3)
      .chain(0, 8, 9).edge(9, 10, 0, 0).edge(7, 10, 0, 1).chain(10, 11)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    assertPredicts(TestFlow.spark().read.parquet(out).collect())
  }

  /** k = 3 outvotes the nearest neighbour; the probability is the share of the votes. */
  @Test def testKnnVotesOfTheKNearest(): Unit = {
    // Near the origin, one label-1 point sits among two label-0 points; near (5, 5), all three
    // points are label 1.
    val train = Seq(1 -> Seq(0.0, 0.0), 0 -> Seq(1.0, 0.0), 0 -> Seq(0.0, 1.0), 1 -> Seq(5.0, 5.0), 1 -> Seq(5.0, 6.0), 1 -> Seq(6.0, 5.0))
    val test = Seq(1 -> Seq(0.1, 0.1), 1 -> Seq(5.2, 5.2))
    def predict(k: String): Array[Row] = {
      // k is the fourth pair. Sorting by the first feature puts the point near the origin at index
      // 0.
      val flow = MlFlow.load("libsvm", write(tmp.getRoot, "train.txt", libsvm(train): _*))
        .step("KNNClassifierWrapper.fit", Seq(D, "", S, "", S, "", I, k) ++ nulls(L, I, I, I, S, S, S): _*)
      flow.use(flow.source("libsvm", write(tmp.getRoot, "test.txt", libsvm(test): _*)), "KNNClassifierWrapper.transform",
        M + "KNNClassificationModel").rows(tmp).sortBy(_.getAs[Vector]("features")(0))
    }
    val three = predict("3")
    // With k = 3, the point (0.1, 0.1) has (0,0), (1,0) and (0,1) as neighbours, two of them label
    // 0. It is therefore predicted 0, although its nearest point is label 1.
    assertArrayEquals(Array(0.0, 1.0), three.map(_.getAs[Double]("prediction")), 0)
    // Two votes of three and one of three give the probability vector (2/3, 1/3) for classes 0 and
    // 1.
    assertArrayEquals(Array(2 / 3.0, 1 / 3.0), three(0).getAs[Vector]("probability").toArray, 1e-9)
    // With k = 1 only the nearest point votes, so both test points are predicted 1.
    assertArrayEquals(Array(1.0, 1.0), predict("1").map(_.getAs[Double]("prediction")), 0)
  }

  /** XGBoost takes dense vectors from the assembler (it rejects sparse ones when missing values are NaN). */
  @Test def testXgboostFitsOneSetAndPredictsAnother(): Unit = {
    // On processors that os.arch reports as neither amd64 nor x86_64, the test is skipped rather
    // than failed.
    Assume.assumeTrue(Set("amd64", "x86_64").contains(System.getProperty("os.arch")))
    val assemble = Seq(S, "x0;x1", S, "features")
    val flow = MlFlow.datum(write(tmp.getRoot, "train.csv", csv(twoClasses(0.05)): _*))
      .step("VectorAssemblerWrapper.transform", assemble: _*)
      .step("XgboostClassifier.fit", nulls(S, S, S, I) ++ Seq(I, "3", D, "0.5", S, "binary:logistic", I, "10", I, "1", D, ""): _*)
    // branch runs the test CSV through the same assembler as the training data before the XGBoost
    // transform.
    val test = flow.branch(flow.datumSource(write(tmp.getRoot, "test.csv", csv(twoClasses(0.1)): _*)), "VectorAssemblerWrapper.transform", assemble: _*)
    val rows = flow.use(test, "XgboostClassifier.transform", "ml.dmlc.xgboost4j.scala.spark.XGBoostClassificationModel").rows(tmp)
    assertEquals(36, rows.length)
    // The label is read as an Int here, unlike in the libsvm tests; at least 30 of the 36 rows
    // must match.
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Int]("label")) >= 30)
  }
}
