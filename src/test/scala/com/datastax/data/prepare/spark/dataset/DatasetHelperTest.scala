/*
 * Builds a small dataset from comma-separated lines and a header, then checks DatasetHelper's
 * numeric filters and arithmetic columns on it.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.util.Consts.SamplingMethod
import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.collection.mutable

class DatasetHelperTest {

  @Test def testDatasetOps(): Unit = {
    // Starts the Spark session before DatasetHelper builds its dataset.
    TestFlow.spark()
    val df = DatasetHelper.createDataset(mutable.Buffer("1,2", "3,4", "5,6"), "a,b")
    assertEquals(Seq("3", "5"), DatasetHelper.applyFilter(df, "a", SamplingMethod.GREATER, 2.0).collect().map(_.getString(0)).toSeq)
    assertEquals(Seq("1"), DatasetHelper.applyFilter(df, "a", SamplingMethod.LESS_OR_EQUAL, 1.0).collect().map(_.getString(0)).toSeq)
    // In column mode, a and b are added row by row (1+2, 3+4, 5+6); in constant mode, a is
    // multiplied by 10. The new column c is read at index 2.
    assertEquals(Seq(3.0, 7.0, 11.0), DatasetHelper.withArithmeticColumn(df, "a", "plus", "b", "column", "c")
      .collect().map(_.getDouble(2)).toSeq)
    assertEquals(Seq(10.0, 30.0, 50.0), DatasetHelper.withArithmeticColumn(df, "a", "multiply", "10", "constant", "c")
      .collect().map(_.getDouble(2)).toSeq)
  }
}
