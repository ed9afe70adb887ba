/*
 * Checks that CsvLoader.loadCsv keeps empty trailing fields of a pipe-delimited file, and that it
 * names columns from the header or with _c0, _c1, _c2 when there is no header.
 */
package org.apache.spark.dataset

import java.nio.charset.StandardCharsets
import java.nio.file.Files

import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class CsvLoaderTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testKeepsEmptyTrailingFields(): Unit = {
    // Starts or reuses the shared Spark session before the loader runs.
    TestFlow.spark()
    val file = folder.newFile("data.csv")
    Files.write(file.toPath, "h1|h2|h3\n1||\n2|x|y\n".getBytes(StandardCharsets.UTF_8))
    val df = CsvLoader.loadCsv(file.getPath, true, "|")
    assertEquals(Seq("h1", "h2", "h3"), df.columns.toSeq)
    // The row "1||" must come back with three fields, two of them empty. The rows are sorted
    // because collect order is not fixed.
    assertEquals(Seq("1,,", "2,x,y"), df.collect().map(_.mkString(",")).toSeq.sorted)
    assertEquals(Seq("_c0", "_c1", "_c2"), CsvLoader.loadCsv(file.getPath, false, "|").columns.toSeq)
  }
}
