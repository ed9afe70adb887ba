/*
 * Builds and runs a flow in which a pipeline container fits a vector assembler and then a logistic
 * regression as its stages. The fitted pipeline model and a shifted test set go to a predict node,
 * and a writer saves the predictions as parquet. The test reads that parquet back and checks the
 * row count and that most predictions match their labels.
 */
package com.datastax.insight.ml.spark.ml.pipeline

import com.datastax.insight.TestFlow
import com.datastax.insight.ml.spark.MlFlow._

import java.io.File

import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class PipelineHandlerTest {

  /**
   * The rule is kept in a field and exposed through the annotated def because JUnit needs a public
   * rule member, and a Scala val compiles to a private field.
   */
  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  /**
   * The pipeline vertex (2) fits its member vertices as stages, the assembler (12) before the
   * regression (13) that reads its output; 3 predicts the test set (4) and 5 writes the rows.
   */
  @Test def testPipelineVertexFitsItsMembersAsStagesThenPredicts(): Unit = {
    val out = new File(tmp.getRoot, "out")
    val flow = new TestFlow()
      .node(1, "DatumLoader.load", L, register(write(tmp.getRoot, "train.csv", csv(twoClasses(0)): _*)))
      .container(2, "PipelineHandler.fit", "pipeline", "12;13", DS, OUT, "org.apache.spark.ml.PipelineStage[]", "")
      .node(12, "VectorAssemblerWrapper.getOperator", S, "x0;x1", S, "features")
      .node(13, "LogisticRegressionWrapper.getOperator", nulls(S, S) ++ Seq(I, "20") ++ nulls(D, D, D, D, B, B, S): _*)
      .node(4, "DatumLoader.load", L, register(write(tmp.getRoot, "test.csv", csv(twoClasses(0.05)): _*)))
      .node(3, "PipelineHandler.predict", "org.apache.spark.ml.PipelineModel", OUT, DS, OUT)
      .node(5, "DataSetWriter.save", DS, OUT, S, "parquet", S, "overwrite", S, out.getAbsolutePath)
      .chain(0, 1, 2).edge(12, 13).chain(0, 4).edge(2, 3, 0, 0).edge(4, 3, 0, 1).chain(3, 5)
    flow.run()
    assertEquals(Integer.valueOf(0), flow.status())
    val rows = TestFlow.spark().read.parquet(out.getAbsolutePath).collect()
    assertEquals(36, rows.length)
    // At least 30 of the 36 rows must be right; the Double prediction is compared numerically with
    // the Int label.
    assertTrue(rows.count(r => r.getAs[Double]("prediction") == r.getAs[Int]("label")) >= 30)
  }
}
