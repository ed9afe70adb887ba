/*
 * Compiles a small Java class while the test runs, packs it into a jar, and has UDDOperator.udd
 * load it and call a named method on the data. The user method receives the Dataset and a
 * UDFRegistration, so run can register a UDF and add a column with it. The second test calls the
 * method that throws and expects the flow to end with status -1.
 */
package com.datastax.data.prepare.spark.dataset

import java.io.{File, FileOutputStream}
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import javax.tools.ToolProvider

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.insight.TestFlow
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class UDDOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /**
   * run adds column w = 2 * v through the registered twice UDF, and fail throws every time, for
   * the second test.
   */
  private val source =
    """package udd;
      |import org.apache.spark.sql.*;
      |import org.apache.spark.sql.api.java.UDF1;
      |import org.apache.spark.sql.types.DataTypes;
      |public class Doubler {
      |  public Dataset<Row> run(Dataset<Row> ds, UDFRegistration udf) {
      |    udf.register("twice", new Twice(), DataTypes.LongType);
      |    return ds.withColumn("w", functions.callUDF("twice", ds.col("v")));
      |  }
      |  public Dataset<Row> fail(Dataset<Row> ds, UDFRegistration udf) { throw new IllegalStateException("broken"); }
      |  public static class Twice implements UDF1<Long, Long> {
      |    public Long call(Long v) { return v * 2; }
      |  }
      |}""".stripMargin

  /** Compiles the user's class and packs it into a jar. */
  private def buildJar(): String = {
    val src = new File(folder.newFolder("src"), "Doubler.java")
    Files.write(src.toPath, source.getBytes(StandardCharsets.UTF_8))
    val classes = folder.newFolder("classes")
    // Compiles against this test's classpath so the Spark imports resolve; --release 8 emits class
    // files at the Java 8 level.
    val status = ToolProvider.getSystemJavaCompiler.run(null, null, null, "--release", "8", "-classpath",
      System.getProperty("java.class.path"), "-d", classes.getPath, src.getPath)
    // A status of 0 means javac succeeded.
    assertEquals(0, status)
    // a name of its own: Spark serves one jar per file name
    val jar = new File(folder.getRoot, folder.getRoot.getName + ".jar")
    val out = new JarOutputStream(new FileOutputStream(jar))
    // Both the outer class and the nested Twice class go into the jar, because run creates a
    // Twice.
    for (name <- Seq("udd/Doubler.class", "udd/Doubler$Twice.class")) {
      out.putNextEntry(new ZipEntry(name))
      out.write(Files.readAllBytes(new File(classes, name).toPath))
      out.closeEntry()
    }
    // Closing writes the jar's central directory; the archive cannot be read before that.
    out.close()
    jar.getPath
  }

  @Test def testRunsUserMethodFromJar(): Unit = {
    val path = json(folder.getRoot, """{"v":1}""", """{"v":4}""")
    // The arguments are the jar path, class name and method name; each row gains w = 2 * v, so v 1
    // gives 2 and v 4 gives 8.
    val result = runOn(path, "UDDOperator.udd", S, buildJar(), S, "udd.Doubler", S, "run")
    assertEquals(Seq("1,2", "4,8"), rows(result))
  }

  /** A user method that throws fails the flow instead of passing the data on unchanged. */
  @Test def testFailingUserMethodFailsTheFlow(): Unit = {
    val flow = new TestFlow().node(1, "DataSetLoader.file", S, "json", S, json(folder.getRoot, """{"v":1}"""))
      .node(2, "UDDOperator.udd", D, "${output}", S, buildJar(), S, "udd.Doubler", S, "fail").chain(0, 1, 2)
    // run does not throw here; the user method's failure shows only in the flow status.
    flow.run()
    // a task fetches the added jar while it exists, so later tasks need not
    TestFlow.spark().range(1).count()
    // -1 marks a failed flow, where MlFlow.run expects 0.
    assertEquals(Integer.valueOf(-1), flow.status())
  }
}
