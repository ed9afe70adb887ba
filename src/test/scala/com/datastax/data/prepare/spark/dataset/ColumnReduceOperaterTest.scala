/*
 * Runs the column-reduce component through a flow on one JSON record and checks each output type
 * it can build from several source columns joined by a separator. It then calls the
 * parameter-ordering routine directly, to check that parameters reading other parameters come
 * after them and that a cycle is refused. The flow test gets its data file and flow from
 * PrepareFlows, and the ordering test builds its reference maps by hand.
 */
package com.datastax.data.prepare.spark.dataset

import java.sql.Date

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.data.prepare.util.CodedException
import org.apache.spark.mllib.linalg.Vectors
import org.junit.Assert.{assertEquals, fail}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

import scala.collection.mutable

class ColumnReduceOperaterTest {
  val _folder = new TemporaryFolder
  /**
   * JUnit needs a rule exposed as a public member, so the folder held in the val is handed out
   * through this annotated getter; each test's data files go into it.
   */
  @Rule def folder: TemporaryFolder = _folder

  @Test def testColumnReduce(): Unit = {
    val path = json(folder.getRoot, """{"a":"p","b":"q","x":1,"y":5,"yr":"2020","mo":"01","dy":"05"}""")
    // The first entry reads "ab" and "num", which later entries produce, so those must be computed
    // before it: "p-q" and "1.5" joined by "_" give the expected "p-q_1.5".
    val row = runOn(path, "ColumnReduceOperater.columnReduce", JA, """[
      {"selector":"ab;num","selectorValue":"_","method":"abnum","methodValue":"String"},
      {"selector":"a;b","selectorValue":"-","method":"ab","methodValue":"String"},
      {"selector":"x;y","selectorValue":".","method":"num","methodValue":"Numeric"},
      {"selector":"x;y","selectorValue":"","method":"vec","methodValue":"Vector"},
      {"selector":"yr;mo;dy","selectorValue":"-","method":"day","methodValue":"Date"},
      {"selector":"a;yr","selectorValue":"/","method":"untyped"}]""").head()
    assertEquals("p-q_1.5", row.getAs[String]("abnum"))
    assertEquals("p-q", row.getAs[String]("ab"))
    // x = 1 and y = 5 joined by "." give "1.5", read back as a Double.
    assertEquals(1.5, row.getAs[Double]("num"), 0)
    assertEquals(Vectors.dense(1, 5), row.getAs[org.apache.spark.mllib.linalg.Vector]("vec"))
    assertEquals(Date.valueOf("2020-01-05"), row.getAs[Date]("day"))
    // no type given: a string
    assertEquals("p/2020", row.getAs[String]("untyped"))
  }

  /** Parameters are ordered after the ones they read; only a real cycle is refused. */
  @Test def testReferenceOrderAndCycles(): Unit = {
    // parameter 2 reads parameters 3 and 4, which both read parameter 1 (source columns only)
    val refs = mutable.HashMap(2 -> (List(3, 4), Array(-3, -4)), 3 -> (List(1), Array(-1)), 4 -> (List(1), Array(-1)))
    val order = new mutable.ListBuffer[Int]()
    // The visit from parameter 2 appends each parameter after the ones it reads: 3 and 4 read only
    // 1, which has no key in refs, so they come first and 2 follows.
    DatasetColumnReducer.visitReference(refs, 2, order, new mutable.ListBuffer[Int]())
    assertEquals(List(3, 4, 2), order.toList)

    // 2 reads 3 and 3 reads 2, so the visit from 2 returns to 2; entry 4 is not on that path.
    val cycle = mutable.HashMap(2 -> (List(3), Array(-3)), 3 -> (List(2), Array(-2)), 4 -> (List(1), Array(-1)))
    try {
      DatasetColumnReducer.visitReference(cycle, 2, new mutable.ListBuffer[Int](), new mutable.ListBuffer[Int]())
      fail("a cycle was accepted")
    } catch {
      // The refusal is expected as a CodedException carrying exactly this message.
      case e: CodedException => assertEquals("参数循环嵌套", e.getMessage)
    }
  }
}
