/*
 * Chains the dataset transformations into engine flows and checks their results. It also reads the
 * default join type from the component's argument annotation to check that Spark accepts it, and
 * calls several transformations directly with null inputs. Node 0 starts each flow, the two edges
 * into node 3 hand it the outputs of both loaders, and results of such two-input flows are read
 * back through PrepareFlows.result.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.spark.dataset.PrepareFlows._
import com.datastax.insight.TestFlow
import com.datastax.insight.annonation.InsightComponentArg
import org.apache.spark.sql.Row
import org.junit.Assert.{assertEquals, assertNull}
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

class DataSetTransformationTest {
  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  @Test def testDatasetOperationsAsFlow(): Unit = {
    val people = json(folder.getRoot, """{"name":"ann","age":31,"city":"x"}""", """{"name":"bob","age":17,"city":"y"}""",
      """{"name":"cid","age":45,"city":"x"}""", """{"name":"dan","age":52,"city":"z"}""")
    val cities = json(folder.getRoot, """{"city":"x","country":"a"}""", """{"city":"y","country":"b"}""")
    // The inner join on city drops dan, whose city z has no country; age > 20 keeps ann and cid;
    // the descending sort by name puts cid first; and limit 1 leaves "cid,a".
    val flow = new TestFlow()
      .node(1, "DataSetLoader.file", S, "json", S, people)
      .node(2, "DataSetLoader.file", S, "json", S, cities)
      .node(3, "prepare.DataSetTransformation.join", D, "${output}", D, "${output}", S, "city", S, "city", S, "inner")
      .node(4, "prepare.DataSetTransformation.filter", D, "${output}", S, "age > 20")
      .node(5, "prepare.DataSetTransformation.select", D, "${output}", S, "column", S, "name;country")
      .node(6, "prepare.DataSetTransformation.sort", D, "${output}", S, "sort", S, "name", S, "DESC")
      .node(7, "prepare.DataSetTransformation.limit", D, "${output}", I, "1")
      .chain(0, 1).chain(0, 2).edge(1, 3, 0, 0).edge(2, 3, 0, 1).chain(3, 4, 5, 6, 7)
    assertEquals(Seq("cid,a"), rows(result(flow, 7, folder.getRoot)))
    // The finished flow is expected to report status 0.
    assertEquals(Integer.valueOf(0), flow.status())

    // the set operations and drop on the same data
    val more = json(folder.getRoot, """{"name":"ann","age":31,"city":"x"}""", """{"name":"eve","age":29,"city":"y"}""")
    // Builds a flow that loads people and more, applies the component to both with any extra
    // arguments, passes the output through toDF, and returns the written result.
    def twoInputs(component: String, extra: String*) = result(new TestFlow()
      .node(1, "DataSetLoader.file", S, "json", S, people)
      .node(2, "DataSetLoader.file", S, "json", S, more)
      .node(3, component, (Seq(D, "${output}", D, "${output}") ++ extra): _*)
      .node(4, "prepare.DataSetTransformation.toDF", D, "${output}", S, "")
      .chain(0, 1).chain(0, 2).edge(1, 3, 0, 0).edge(2, 3, 0, 1).chain(3, 4), 4, folder.getRoot)
    // Only ann's record is in both files; its columns come back in the order age, city, name, as
    // the expectation shows.
    assertEquals(Seq("31,x,ann"), rows(twoInputs("prepare.DataSetTransformation.intersect")))
    // people has four rows, one of them shared with more, so except leaves 3; union keeps the
    // duplicate, giving 4 + 2 = 6.
    assertEquals(3, twoInputs("prepare.DataSetTransformation.except").count())
    assertEquals(6, twoInputs("prepare.DataSetTransformation.union").count())
    // The join on name and city matches only ann; in the result _c2 holds the name and _c1 the
    // city, and distinct collapses repeats to one row.
    assertEquals(Seq("ann,x"), rows(twoInputs("prepare.DataSetTransformation.joinMutil", S, "name;city", S, "name;city", S, "inner")
      .select("_c2", "_c1").distinct()))
    // Dropping duplicates by city keeps one row each for x, y and z.
    assertEquals(Seq("x", "y", "z"), rows(runOn(people, "prepare.DataSetTransformation.drop", S, "drop duplicates", S, "city")
      .select("city")))
  }

  /** The join type a flow gets when it keeps the component's default is one Spark accepts. */
  @Test def testJoinDefaultTypeIsAccepted(): Unit = {
    // Index 4 is the join-type parameter, matching the fifth argument passed to node 3 below.
    val join = classOf[DataSetTransformation].getMethods.find(_.getName == "join").get
    val default = join.getParameterAnnotations()(4).collectFirst { case a: InsightComponentArg => a.defaultValue() }.get
    val left = json(folder.getRoot, """{"k":1,"a":"p"}""", """{"k":2,"a":"q"}""")
    val right = json(folder.getRoot, """{"k":1,"b":"r"}""")
    val flow = new TestFlow()
      .node(1, "DataSetLoader.file", S, "json", S, left)
      .node(2, "DataSetLoader.file", S, "json", S, right)
      .node(3, "prepare.DataSetTransformation.join", D, "${output}", D, "${output}", S, "k", S, "k", S, default)
      .node(4, "prepare.DataSetTransformation.toDF", D, "${output}", S, "")
      .chain(0, 1).chain(0, 2).edge(1, 3, 0, 0).edge(2, 3, 0, 1).chain(3, 4)
    // Left keys 1 and 2 against right key 1 leave only the matched row, so the default acts as an
    // inner join on this data.
    assertEquals(Seq("p,1,r,1"), rows(result(flow, 4, folder.getRoot)))
  }

  /** A missing dataset comes back missing, as from the other operations (a flow stops on it). */
  @Test def testMissingDatasetGivesNoResult(): Unit = {
    // Each call gets null datasets and is expected to return null rather than throw.
    assertNull(DataSetTransformation.join[Row](null, null, "k", "k", "inner"))
    assertNull(DataSetTransformation.joinMutil[Row](null, null, "k", "k", "inner"))
    assertNull(DataSetTransformation.select[Row](null, "column", "k"))
    assertNull(DataSetTransformation.toDF[Row](null, ""))
  }
}
