/*
 * Checks chi-squared selection, RFormula and VectorSlicer in one chain over twelve CSV rows, whose
 * three columns are assembled into features.
 */
package com.datastax.insight.ml.spark.ml.feature.selector

import com.datastax.insight.ml.spark.MlFlow
import com.datastax.insight.ml.spark.MlFlow._

import org.apache.spark.ml.linalg.Vector
import org.junit.Assert.{assertArrayEquals, assertEquals}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class SelectorsTest {

  private val folder = new TemporaryFolder

  @Rule def tmp: TemporaryFolder = folder

  private val F = "org.apache.spark.ml.feature."

  /** x0 is the label, x1 cycles, x2 is constant. */
  @Test def testChiSqRFormulaAndSlicingByIndicesAlone(): Unit = {
    // For i = 5: label 1, x0 1, x1 = 2 % 3 = 2, x2 1.
    val lines = "label,x0,x1,x2" +: (0 until 12).map(i => s"${i % 2},${i % 2},${i / 2 % 3},1")
    val rows = MlFlow.datum(write(tmp.getRoot, "data.csv", lines: _*))
      .step("VectorAssemblerWrapper.transform", S, "x0;x1;x2", S, "features")
      .fit("ml.ChiSqFeatureSelector.fit", S, "label", S, "chosen", S, "features", "int", "1")(
        "ml.ChiSqFeatureSelector.transform", F + "ChiSqSelectorModel")
      .fit("RFormulaWrapper.fit", S, "y", S, "rf", S, "label ~ x1")("RFormulaWrapper.transform", F + "RFormulaModel")
      .step("VectorSlicerWrapper.transform", S, "features", S, "sliced", S, "", S, "1;2")
      .rows(tmp)
    assertEquals(12, rows.length)
    rows.foreach { r =>
      val x = r.getAs[Vector]("features").toArray
      // Chi-squared keeps only one feature, x0, because it equals the label exactly.
      assertArrayEquals(Array(x(0)), r.getAs[Vector]("chosen").toArray, 0)
      // label ~ x1 yields x1 as the only feature and puts the label, as a double, in y.
      assertArrayEquals(Array(x(1)), r.getAs[Vector]("rf").toArray, 0)
      assertEquals(r.getAs[Int]("label").toDouble, r.getAs[Double]("y"), 0)
      // Indices 1;2 pick x1 and x2 by position, with no names given.
      assertArrayEquals(Array(x(1), x(2)), r.getAs[Vector]("sliced").toArray, 0)
    }
  }
}
