/*
 * Checks the filter component through flows on a few records, then checks matchesFilter directly,
 * one cell at a time, for each expression on string, long and timestamp fields.
 */
package com.datastax.data.prepare.spark.dataset

import java.sql.Timestamp

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.data.prepare.spark.dataset.params.FilterSection
import org.apache.spark.sql.types.{DataTypes, StructField}
import org.junit.Assert.{assertEquals, assertFalse, assertTrue}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class FilterOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testFilterAsFlow(): Unit = {
    val path = json(folder.getRoot, """{"s":"a\\b","n":1}""", """{"s":"abc","n":4}""", """{"s":"xbc","n":7}""", """{"n":2}""")
    // n in [1, 5) keeps 1, 4 and the fourth record's 2; "is not missing" on s drops that fourth
    // record; the entry with an empty selector changes nothing.
    val result = runOn(path, "FilterOperator.filter", JA, """[
      {"selector":"n","selectorValue":"is in","method":"[1, 5)"},
      {"selector":"s","selectorValue":"is not missing","method":""},
      {"selector":"","selectorValue":"equals","method":"skipped"}]""")
    assertEquals(Seq("1,a\\b", "4,abc"), rows(result))
    // %5c in a value stands for a backslash
    assertEquals(Seq("1,a\\b"), rows(runOn(path, "FilterOperator.filter", JA,
      """[{"selector":"s","selectorValue":"equals","method":"a%255cb"}]""")))
  }

  private def matches(value: Any, field: StructField, expression: String, filterValue: String): Boolean = {
    // Wraps one condition in a FilterSection so matchesFilter can be asked about a single cell.
    val section = new FilterSection
    section.setColumn(field.name)
    section.setExpression(expression)
    section.setValue(filterValue)
    FilterOperator.matchesFilter(value, field, section)
  }

  @Test def testFilterExpressions(): Unit = {
    val s = StructField("s", DataTypes.StringType)
    val n = StructField("n", DataTypes.LongType)
    val t = StructField("t", DataTypes.TimestampType)
    // Quoted alternatives joined by || match if any one does; with &&, contains needs both.
    assertTrue(matches("b", s, "equals", "'a'||'b'"))
    assertFalse(matches("b", s, "does not equals", "b"))
    assertTrue(matches("xay", s, "contains", "'x'&&'y'"))
    assertFalse(matches("xay", s, "does not contains", "a"))
    assertTrue(matches("abc", s, "start with", "ab"))
    assertTrue(matches("abc", s, "end with", "'x'||'bc'"))
    assertTrue(matches("abc", s, "matches", "a.c"))
    assertFalse(matches("xabc", s, "matches", "a.c"))
    assertTrue(matches(null, s, "is missing", ""))
    assertFalse(matches("a", s, "equals", ""))
    // An empty filter value and an unknown expression both yield false.
    assertFalse(matches("a", s, "unknown", "a"))
    assertTrue(matches(1L, n, "is in", "[1, 5)"))
    assertFalse(matches(5L, n, "is in", "[1, 5)"))
    assertTrue(matches(7L, n, "is not in", "(5, 1]"))
    // || joins intervals: 3 lies in (2, 4) though not in [0, 1].
    assertTrue(matches(3L, n, "is in", "[0, 1] || (2, 4)"))
    // the bounds are read on a 24-hour clock
    assertTrue(matches(Timestamp.valueOf("2020-01-01 12:00:00"), t, "is in", "[2020-01-01 00:00:00, 2020-01-01 12:30:00]"))
    // 13:00 lies after the 12:30 upper bound.
    assertFalse(matches(Timestamp.valueOf("2020-01-01 13:00:00"), t, "is in", "[2020-01-01 00:00:00, 2020-01-01 12:30:00]"))
  }
}
