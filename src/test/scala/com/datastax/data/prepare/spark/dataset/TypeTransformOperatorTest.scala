/*
 * Applies nine conversions in one TypeTransformOperator.typeTransform call, one JSON-array entry
 * per column and method. It checks each converted value and type in the first row, and null
 * handling in the other two rows. Row two has a null ds, and row three has only l, so every other
 * column is null there.
 */
package com.datastax.data.prepare.spark.dataset

import java.sql.{Date, Timestamp}

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.{assertEquals, assertNull}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class TypeTransformOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testEachConversion(): Unit = {
    val path = json(folder.getRoot,
      """{"ms":86400000,"ds":"2020-01-02","ts":"2020-01-02 03:04:05","l":"12","d":"1.5","n":3,"x":2.5,"y":2.34567}""",
      """{"ms":0,"ds":null,"ts":"2020-01-02 03:04:05","l":"12","d":"1.5","n":3,"x":2.5,"y":2.34567}""",
      """{"l":"12"}""")
    // Builds one config entry; extra is spliced in before the closing brace to add method
    // parameters such as a number format and a rounding mode.
    def entry(column: String, method: String, extra: String = "") =
      s"""{"selector":"Attribute Name","selectorValue":"$column","method":"$method"$extra}"""
    // ts appears twice, first parsed to a timestamp and then turned into a number; the result is
    // expected as epoch milliseconds, so the entries must apply in array order.
    val all = runOn(path, "TypeTransformOperator.typeTransform", JA, Seq(entry("ms", "Number to Date"),
      entry("ds", "String to Date"), entry("ts", "String to Timestamp"), entry("ts", "Date to Number"),
      entry("l", "String to Long"), entry("d", "String to Double"), entry("n", "Long to Double"),
      entry("x", "Format Number", ""","methodValue":"#,##0","selectMethodValue":"ROUND_UP""""),
      entry("y", "Format Number", ""","methodValue":"0.000","selectMethodValue":"ROUND_HALF_UP"""")
    ).mkString("[", ",", "]")).collect()
    val row = all(0)
    // a null cell stays null
    assertNull(all(1).getAs[Date]("ds"))
    assertEquals(Seq(null, null, null, null), Seq("ms", "ts", "x", "y").map(all(2).getAs[Any](_)))
    // 86400000 is one day after the epoch, read as milliseconds.
    assertEquals(86400000L, row.getAs[Timestamp]("ms").getTime)
    assertEquals(Date.valueOf("2020-01-02"), row.getAs[Date]("ds"))
    assertEquals(Timestamp.valueOf("2020-01-02 03:04:05").getTime, row.getAs[Long]("ts"))
    assertEquals(12L, row.getAs[Long]("l"))
    assertEquals(1.5, row.getAs[Double]("d"), 0)
    assertEquals(3.0, row.getAs[Double]("n"), 0)
    // without a decimal point in the format the rounding mode still applies
    assertEquals("3", row.getAs[String]("x"))
    // Three decimals with ROUND_HALF_UP turn 2.34567 into 2.346; in the line above, rounding up
    // 2.5 to no decimals gives 3.
    assertEquals("2.346", row.getAs[String]("y"))
  }
}
