/*
 * Runs ReplaceOperator.replace through PrepareFlows.runOn on small JSON files and compares the
 * rows it returns. The selector string in the JSON config picks plain or conditional replacement.
 * Each selectorValue entry names its target column by attribute name or by value type, and carries
 * its replacement pairs. Spark's JSON reader orders inferred columns alphabetically, which is why
 * each expected row reads n first, then s.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class ReplaceOperatorTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /** Plain replacement with two pairs (a match by the first pair survives the second). */
  @Test def testReplace(): Unit = {
    val path = json(folder.getRoot, """{"s":"a","n":1}""", """{"s":"bx","n":2}""", """{"s":"c","n":3}""")
    // Going by the expected rows, var2 false takes var3 as a literal and true as a pattern: 'a'
    // becomes 'A', 'b.' matches all of 'bx' and gives 'B', and 'c' matches neither pair.
    assertEquals(Seq("1,A", "2,B", "3,c"), rows(runOn(path, "ReplaceOperator.replace", JO, """{"selector":"替换",
      "selectorValue":[{"method":"Attribute Name","methodValue":"s","var1":[
        {"var2":false,"var3":"a","var4":"A"},{"var2":true,"var3":"b.","var4":"B"}]}]}""")))
  }

  @Test def testConditionalReplace(): Unit = {
    val path = json(folder.getRoot, """{"s":"a","n":1}""", """{"s":"bx","n":2}""")
    // Only the row with n equal to 1 meets the condition; '*' as the old value replaces the whole
    // cell with Z, while row 2 keeps bx.
    assertEquals(Seq("1,Z", "2,bx"), rows(runOn(path, "ReplaceOperator.replace", JO, """{"selector":"条件替换",
      "selectorValue":[{"method":"Value Type","methodValue":"string",
        "var1":[{"column":"n","expression":"equals","value":"1"}],
        "var2":[{"var3":false,"var4":"*","var5":"Z"}]}]}""")))
  }

  /** A pair without an old value replaces null cells only. */
  @Test def testReplaceWithoutOldValue(): Unit = {
    val path = json(folder.getRoot, """{"s":"a","n":1}""", """{"n":2}""")
    // Row 2 has no s key, so its s reads as null and becomes N; row 1's non-null 'a' is left as it
    // is.
    assertEquals(Seq("1,a", "2,N"), rows(runOn(path, "ReplaceOperator.replace", JO, """{"selector":"替换",
      "selectorValue":[{"method":"Attribute Name","methodValue":"s","var1":[{"var2":false,"var4":"N"}]}]}""")))
  }

  /** Each entry's conditions pick its own rows; a condition on a column the data lacks is skipped. */
  @Test def testConditionalReplaceEntries(): Unit = {
    val path = json(folder.getRoot, """{"s":"a","n":1}""", """{"s":"bx","n":2}""", """{"s":"c","n":3}""")
    def entry(n: String, to: String) = s"""{"method":"Attribute Name","methodValue":"s",
      "var1":[{"column":"n","expression":"equals","value":"$n"},{"column":"zz","expression":"equals","value":"1"}],
      "var2":[{"var3":false,"var4":"*","var5":"$to"}]}"""
    // Entry one turns the n=1 row into Z and entry two turns the n=2 row into Y; row 3 matches
    // neither entry and keeps c.
    assertEquals(Seq("1,Z", "2,Y", "3,c"), rows(runOn(path, "ReplaceOperator.replace", JO,
      s"""{"selector":"条件替换","selectorValue":[${entry("1", "Z")},${entry("2", "Y")}]}""")))
  }
}
