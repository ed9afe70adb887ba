/*
 * Exercises DatabaseHelper and DatabaseWriter against one HBase mini cluster and mini ZooKeeper.
 * The companion object starts both once before all tests and shuts them down after the last. The
 * people table is seeded across families f and g, and the other tests create their own tables.
 * Every call passes the cluster's client port in a ';'-separated conf string, the same form
 * createConfiguration parses. closesConnections wraps calls that must leave no ZooKeeper client
 * threads behind, and filter builds the parameter maps the filtered scans take.
 */
package com.datastax.data.prepare.spark.dataset.database

import java.io.File

import com.datastax.insight.TestFlow
import org.apache.hadoop.hbase.{HBaseTestingUtility, KeyValue, TableName}
import org.apache.hadoop.hbase.client.Put
import org.apache.hadoop.hbase.filter._
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.api.java.JavaPairRDD
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{AfterClass, BeforeClass, Rule, Test}

import scala.collection.JavaConverters._
import scala.collection.mutable

/** Reads and writes through the HBase facades against one in-JVM HBase mini cluster. */
object HBaseIOTest {
  /**
   * Set by startCluster and shared by every test; it is null until the class setup has run.
   */
  var util: HBaseTestingUtility = _
  /**
   * Extra configuration entries passed as the conf argument of every read and write: the port the
   * mini ZooKeeper listens on, the znode parent /hbase, and a staging dir inside the test data
   * dir.
   */
  var conf: String = _
  val F = Bytes.toBytes("f")

  @BeforeClass def startCluster(): Unit = {
    TestFlow.spark()
    util = new HBaseTestingUtility()
    val port = util.startMiniZKCluster().getClientPort
    // One master and one region server.
    util.startMiniHBaseCluster(1, 1)
    conf = "hbase.zookeeper.property.clientPort=" + port + ";zookeeper.znode.parent=/hbase;hbase.fs.tmp.dir=" +
      util.getDataTestDir("staging")
    // row key -> name (String), num (Long) in family f, tag (String) in family g
    val people = util.createTable(TableName.valueOf("people"), Array(F, Bytes.toBytes("g")))
    // Values are stored with Bytes.toBytes, so num is an 8-byte long; a type map must name it Long
    // to read back 10, 20 and 30.
    for ((key, name, num, tag) <- Seq(("row1", "alpha", 10L, "x"), ("row2", "beta", 20L, "y"), ("key3", "gamma", 30L, "z")))
      people.put(new Put(Bytes.toBytes(key)).addColumn(F, Bytes.toBytes("name"), Bytes.toBytes(name))
        .addColumn(F, Bytes.toBytes("num"), Bytes.toBytes(num))
        .addColumn(Bytes.toBytes("g"), Bytes.toBytes("tag"), Bytes.toBytes(tag)))
    people.close()
  }

  /**
   * shutdownMiniCluster stops both the HBase cluster and the mini ZooKeeper.
   */
  @AfterClass def stopCluster(): Unit = util.shutdownMiniCluster()

  /**
   * Creates a table with the single family f and returns its name, so the call can sit inline as a
   * write call's table argument.
   */
  def table(name: String): String = { util.createTable(TableName.valueOf(name), F).close(); name }

  /**
   * Rows as comma-joined strings, sorted so scan order does not matter; a null cell prints as
   * null.
   */
  def rows(df: DataFrame): Seq[String] = df.collect().map(_.mkString(",")).toSeq.sorted

  /** The ZooKeeper client threads in this JVM: each open HBase connection keeps one. */
  def zkClients(): Set[Thread] = Thread.getAllStackTraces.keySet.asScala.filter(_.getName.contains("-SendThread(")).toSet

  /** Runs the call and checks that it leaves no HBase connection of its own open. */
  def closesConnections[T](call: => T): T = {
    // Threads that exist before the call are excluded, so only client threads the call itself
    // starts count against it.
    val before = zkClients()
    val result = call
    // A closed connection's send thread can outlive the close for a moment, so the check polls
    // every 100 ms for up to 10 s before failing.
    val deadline = System.currentTimeMillis + 10000
    while ((zkClients() -- before).nonEmpty && System.currentTimeMillis < deadline) Thread.sleep(100)
    assertEquals("ZooKeeper clients left open", Set(), zkClients() -- before)
    result
  }

  /**
   * Builds one filter's parameter map; parameters left out are stored as null values, and the key
   * qualifierPrefixs keeps the spelling the helper reads.
   */
  def filter(kind: String, op: String, comparator: String, value: String, valueType: String,
             family: String = null, qualifier: String = null, prefixes: String = null): java.util.Map[String, String] =
    Map("filter" -> kind, "compareOp" -> op, "comparator" -> comparator, "value" -> value, "valueType" -> valueType,
      "family" -> family, "qualifier" -> qualifier, "qualifierPrefixs" -> prefixes).asJava
}

class HBaseIOTest {
  import HBaseIOTest._

  val _folder = new TemporaryFolder
  @Rule def folder: TemporaryFolder = _folder

  /** The chosen qualifiers of one family as string columns; a cell the row lacks is null. */
  @Test def testReadColumns(): Unit = {
    // Reads family f with qualifiers name and tag; tag lives in family g, so it reads null in
    // every row.
    val df = DatabaseHelper.loadDataset("people", "localhost", conf, "f", "name;tag")
    assertEquals(Seq("name", "tag"), df.columns.toSeq)
    assertEquals(Seq("alpha,null", "beta,null", "gamma,null"), rows(df))
  }

  /** The map form: family -> qualifiers, each decoded by its type. */
  @Test def testReadMap(): Unit = {
    // Column order follows the qualifier array, num before name, and num decodes as a Long.
    val df = DatabaseHelper.loadDatasetWithColumns("people", "localhost", conf,
      mutable.Map("f" -> Array("num", "name")), mutable.Map("num" -> "Long", "name" -> "String"))
    assertEquals(Seq("num", "name"), df.columns.toSeq)
    assertEquals(Seq("10,alpha", "20,beta", "30,gamma"), rows(df))
  }

  /** Each filter kind and comparator, combined with MUST_PASS_ALL or MUST_PASS_ONE. */
  @Test def testFilteredScan(): Unit = {
    val types = mutable.Map("name" -> "String", "num" -> "Long", "tag" -> "String")
    def scan(op: String, filters: java.util.Map[String, String]*): Seq[String] =
      rows(DatabaseHelper.loadDatasetWithFilters("people", "localhost", conf, op, filters.toList, types))
    // Row key equal to row2 as String bytes; this scan is also checked for ZooKeeper clients left
    // open.
    assertEquals(Seq("beta,20,y"), closesConnections(scan("pass_all", filter("rowKey", "EQUAL", "BinaryComparator", "row2", "String"))))
    // The prefix row matches row1 and row2 but not key3.
    assertEquals(Seq("alpha,10,x", "beta,20,y"), scan("pass_all", filter("rowKey", "EQUAL", "BinaryPrefixComparator", "row", "String")))
    // NullComparator matches only a null value, and every row key is non-null, so no row passes.
    assertEquals(Seq(), scan("pass_all", filter("rowKey", "EQUAL", "NullComparator", null, null)))
    // A family filter on g keeps only each row's tag cell.
    assertEquals(Seq("x", "y", "z"), scan("pass_all", filter("family", "EQUAL", "BinaryComparator", "g", "String")))
    // name and num match ^n, and tag is dropped.
    assertEquals(Seq("alpha,10", "beta,20", "gamma,30"), scan("pass_all", filter("qualifier", "EQUAL", "RegexStringComparator", "^n", null)))
    // Of the three qualifiers, only tag contains ag.
    assertEquals(Seq("x", "y", "z"), scan("pass_all", filter("qualifier", "EQUAL", "SubstringComparator", "ag", null)))
    // f:num compared as a long greater than 15 keeps beta (20) and gamma (30); the whole row is
    // returned, not only num.
    assertEquals(Seq("beta,20,y", "gamma,30,z"), scan("pass_all", filter("simpleColumn", "GREATER", "LongComparator", "15", null, "f", "num")))
    // The value 20 is encoded as a Long before the byte comparison, matching how num was stored.
    assertEquals(Seq("beta,20,y"), scan("pass_all", filter("simpleColumn", "EQUAL", "BinaryComparator", "20", "Long", "f", "num")))
    // The prefixes na and ta keep name and tag.
    assertEquals(Seq("alpha,x", "beta,y", "gamma,z"), scan("pass_all", filter("multipleColumn", null, null, null, null, prefixes = "na;ta")))
    val row1 = filter("rowKey", "EQUAL", "BinaryComparator", "row1", "String")
    val key3 = filter("rowKey", "EQUAL", "BinaryComparator", "key3", "String")
    // pass_one combines with OR, so each key matches one row and two rows come back.
    assertEquals(Seq("alpha,10,x", "gamma,30,z"), scan("pass_one", row1, key3))
    // pass_all combines with AND, and no row key equals both values.
    assertEquals(Seq(), scan("pass_all", row1, key3))
    // An operator name other than pass_one gives the same empty result as pass_all.
    assertEquals(Seq(), scan("other", row1, key3))
    // a filter that names no known kind, or a column without its family, filters nothing
    assertEquals(Seq("alpha,10,x"), scan("pass_all", row1, filter("other", "EQUAL", "SubstringComparator", "a", null),
      filter("simpleColumn", "EQUAL", "SubstringComparator", "a", null, "", "num")))
  }

  /** Both column reads give null for a table that does not exist. */
  @Test def testAbsentTable(): Unit = {
    assertNull(DatabaseHelper.loadDataset("absent", "localhost", conf, "f", "name"))
    assertNull(DatabaseHelper.loadDatasetWithColumns("absent", "localhost", conf, mutable.Map("f" -> Array("name")), mutable.Map("name" -> "String")))
  }

  /** Puts written through the mapred TableOutputFormat. */
  @Test def testWritePuts(): Unit = {
    // Each pair holds the row key wrapped for the output format and a Put with one f:name cell.
    val puts = TestFlow.spark().sparkContext.parallelize(Seq("p1" -> "one", "p2" -> "two")).map { case (k, v) =>
      (new ImmutableBytesWritable(Bytes.toBytes(k)), new Put(Bytes.toBytes(k)).addColumn(Bytes.toBytes("f"), Bytes.toBytes("name"), Bytes.toBytes(v)))
    }
    // writePutRdd takes a Java pair RDD, so the Scala RDD is wrapped with fromRDD.
    DatabaseHelper.writePutRdd(JavaPairRDD.fromRDD(puts), table("puts"), "localhost", conf)
    assertEquals(Seq("one", "two"), rows(DatabaseHelper.loadDataset("puts", "localhost", conf, "f", "name")))
  }

  /** Sorted cells written as HFiles, then bulk-loaded into the table. */
  @Test def testBulkLoadHFiles(): Unit = {
    // A single partition keeps k1 and k2 together in key order, the order an HFile needs.
    val cells = TestFlow.spark().sparkContext.parallelize(Seq("k1" -> "one", "k2" -> "two"), 1).map { case (k, v) =>
      (new ImmutableBytesWritable(Bytes.toBytes(k)), new KeyValue(Bytes.toBytes(k), Bytes.toBytes("f"), Bytes.toBytes("name"), Bytes.toBytes(v)))
    }
    // The last argument is the local folder the HFiles are written to before they are bulk-loaded;
    // the call is also checked for ZooKeeper clients left open.
    closesConnections(DatabaseHelper.writeKeyValueRdd(JavaPairRDD.fromRDD(cells), table("hfiles"), "localhost", conf, null,
      new File(folder.getRoot, "hfiles").getPath))
    assertEquals(Seq("one", "two"), rows(DatabaseHelper.loadDataset("hfiles", "localhost", conf, "f", "name")))
  }

  /** A DataFrame bulk-loaded with one row per row-key value; columns given in any order. */
  @Test def testLoadDataFrame(): Unit = {
    val spark = TestFlow.spark()
    import spark.implicits._
    // The duplicate ("2", "oslo", 7) row has the same row key as the first, so the table ends up
    // with two rows, not three.
    val df = Seq(("2", "oslo", 7), ("1", "rome", 5), ("2", "oslo", 7)).toDF("id", "city", "score")
    // id is the row-key column and f the family, and the value columns are listed in a different
    // order from the DataFrame's; the last argument is the staging folder.
    DatabaseWriter.saveDataset(table("loaded"), "localhost", conf, "id", "f", "score,city", df, new File(folder.getRoot, "staging").getPath)
    // The score reads back as the text 7 under a String type, so the integer was stored as its
    // text.
    assertEquals(Seq("oslo,7", "rome,5"), rows(DatabaseHelper.loadDataset("loaded", "localhost", conf, "f", "city;score")))
    assertEquals(Seq("oslo,7"), rows(DatabaseHelper.loadDatasetWithFilters("loaded", "localhost", conf, "pass_all",
      List(filter("rowKey", "EQUAL", "BinaryComparator", "2", "String")), mutable.Map("city" -> "String", "score" -> "String"))))
    // a null value writes no cell
    DatabaseWriter.saveDataset(table("nulls"), "localhost", conf, "id", "f", "city,score", Seq(("3", null: String, 9)).toDF("id", "city", "score"),
      new File(folder.getRoot, "nulls").getPath)
    // The null city writes no cell and so reads back as null, while score 9 comes back as text.
    assertEquals(Seq("null,9"), rows(DatabaseHelper.loadDataset("nulls", "localhost", conf, "f", "city;score")))
  }

  /** A row that lacks a cell reads null there, in the typed map form and in a filtered scan. */
  @Test def testSparseRows(): Unit = {
    // Row r2 gets no num cell, so both typed reads must cope with a missing Long cell.
    val sparse = util.createTable(TableName.valueOf("sparse"), F)
    sparse.put(new Put(Bytes.toBytes("r1")).addColumn(F, Bytes.toBytes("name"), Bytes.toBytes("a")).addColumn(F, Bytes.toBytes("num"), Bytes.toBytes(1L)))
    sparse.put(new Put(Bytes.toBytes("r2")).addColumn(F, Bytes.toBytes("name"), Bytes.toBytes("b")))
    sparse.close()
    val types = mutable.Map("name" -> "String", "num" -> "Long")
    assertEquals(Seq("a,1", "b,null"), rows(DatabaseHelper.loadDatasetWithColumns("sparse", "localhost", conf, mutable.Map("f" -> Array("name", "num")), types)))
    assertEquals(Seq("a,1", "b,null"), rows(DatabaseHelper.loadDatasetWithFilters("sparse", "localhost", conf, "pass_all",
      List(filter("rowKey", "EQUAL", "BinaryPrefixComparator", "r", "String")), types)))
  }

  /** Values encoded and decoded by type name; an unknown type gives null. */
  @Test def testValueTypes(): Unit = {
    // Each type name round-trips a value through toBytes and fromBytes and must give back the same
    // string.
    for ((t, v) <- Seq("Int" -> "-7", "Short" -> "12", "Long" -> "9000000000", "BigDecimal" -> "2.5", "Double" -> "0.25",
      "Float" -> "1.5", "String" -> "ab", "Boolean" -> "true"))
      assertEquals(t, v, DatabaseHelper.fromBytes(t, DatabaseHelper.toBytes(v, t)))
    // Int encodes to 4 bytes and Long to 8, the sizes Bytes.toBytes gives.
    assertEquals(4, DatabaseHelper.toBytes("1", "Int").length)
    assertEquals(8, DatabaseHelper.toBytes("1", "Long").length)
    // Byte is not among the known type names, so both directions return null.
    assertNull(DatabaseHelper.toBytes("1", "Byte"))
    assertNull(DatabaseHelper.fromBytes("Byte", Bytes.toBytes(1)))
  }

  /** Comparator and compare-operator names, and the filters built from a parameter map. */
  @Test def testComparatorsAndOperators(): Unit = {
    // BinaryComparator with type Long holds the 8-byte encoding of 20.
    assertArrayEquals(Bytes.toBytes(20L), DatabaseHelper.createComparator("BinaryComparator", "20", "Long").getValue)
    assertTrue(DatabaseHelper.createComparator("BinaryPrefixComparator", "ab", "String").isInstanceOf[BinaryPrefixComparator])
    assertTrue(DatabaseHelper.createComparator("NullComparator", null, null).isInstanceOf[NullComparator])
    assertTrue(DatabaseHelper.createComparator("RegexStringComparator", "^a", null).isInstanceOf[RegexStringComparator])
    assertTrue(DatabaseHelper.createComparator("SubstringComparator", "a", null).isInstanceOf[SubstringComparator])
    // LongComparator parses its value as a long, and comparing it with the same encoding gives 0.
    assertEquals(0, DatabaseHelper.createComparator("LongComparator", "5", null).compareTo(Bytes.toBytes(5L)))
    assertNull(DatabaseHelper.createComparator("Other", "a", "String"))
    // Every CompareOp name maps back to its own constant.
    for (op <- CompareOp.values()) assertEquals(op, DatabaseHelper.toCompareOp(op.name))
    assertNull(DatabaseHelper.toCompareOp("LIKE"))
    assertTrue(DatabaseHelper.buildFilter(filter("qualifier", "LESS", "SubstringComparator", "a", null)).isInstanceOf[QualifierFilter])
    assertNull(DatabaseHelper.buildFilter(filter("other", "EQUAL", "SubstringComparator", "a", null)))
    // simpleColumn with an empty family builds no filter, and neither does multipleColumn with no
    // prefixes.
    assertNull(DatabaseHelper.buildFilter(filter("simpleColumn", "EQUAL", "SubstringComparator", "a", null, "", "num")))
    assertNull(DatabaseHelper.buildFilter(filter("multipleColumn", null, null, null, null, prefixes = "")))
  }

  /** The ZooKeeper quorum from a ";" list; confParams entries override the defaults, malformed ones are skipped. */
  @Test def testConfiguration(): Unit = {
    // Entries are split on ';' and trimmed around '='; 'b=2=3', with two '=', and 'c=', with no
    // value, are skipped.
    val c = DatabaseHelper.createConfiguration("t", "zk1;zk2", "hbase.zookeeper.property.clientPort=2222; a = 1 ;b=2=3;c=")
    assertEquals("zk1,zk2", c.get("hbase.zookeeper.quorum"))
    assertEquals("2222", c.get("hbase.zookeeper.property.clientPort"))
    // With no znode parent in the conf string, the default /hbase-unsecure applies.
    assertEquals("/hbase-unsecure", c.get("zookeeper.znode.parent"))
    // The table name is set as the input table for reads.
    assertEquals("t", c.get("hbase.mapreduce.inputtable"))
    assertEquals("1", c.get("a"))
    assertNull(c.get("b"))
    assertNull(c.get("c"))
  }
}
