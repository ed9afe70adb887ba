/*
 * Samples ten records, five with each label, through flows with each sampling kind and checks how
 * many rows are kept or which labels they carry.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class DataSampleOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testSampleKinds(): Unit = {
    val path = json(folder.getRoot, (1 to 10).map(i => s"""{"i":$i,"label":${i % 2}}"""): _*)
    // kind chooses absolute, relative or probability sampling, and list holds the selector entries
    // that set the amounts.
    def sample(kind: String, list: String) = runOn(path, "DataSampleOperator.dataSample", B, "false", S, kind, S, list)
    assertEquals(3, sample("absolute", """[{"selector":"num","selectorValue":"3"}]""").count())
    assertEquals(5, sample("relative", """[{"selector":"ratio","selectorValue":"0.5"}]""").count())
    // With the balance entry, each label condition gets its own amount: two rows with label 0 and
    // one with label 1.
    val balanced = sample("absolute", """[{"selector":"balance","selectorValue":""},
      {"selector":"label = 0","selectorValue":"2"},{"selector":"label = 1","selectorValue":"1"}]""")
    assertEquals(Seq("0", "0", "1"), column(balanced, "label").sorted)
    val probable = sample("probability", """[{"selector":"balance","selectorValue":""},
      {"selector":"label = 1","selectorValue":"0.9"}]""")
    // Only the label = 1 condition is given, so every kept row is expected to have label 1.
    assertTrue(column(probable, "label").forall(_ == "1"))
  }
}
