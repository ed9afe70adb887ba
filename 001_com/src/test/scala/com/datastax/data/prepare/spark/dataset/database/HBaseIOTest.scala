package com.datastax.data.prepare.spark.dataset.database

import java.io.File

import com.datastax.insight.TestFlow
import org.apache.hadoop.hbase.{HBaseTestingUtility, KeyValue, TableName, TableNotFoundException}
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
  var util: HBaseTestingUtility = _
  var conf: String = _
  val F = Bytes.toBytes("f")

  @BeforeClass def startCluster(): Unit = {
    TestFlow.spark()
    util = new HBaseTestingUtility()
    val port = util.startMiniZKCluster().getClientPort
    util.startMiniHBaseCluster(1, 1)
    conf = "hbase.zookeeper.property.clientPort=" + port + ";zookeeper.znode.parent=/hbase;hbase.fs.tmp.dir=" +
      util.getDataTestDir("staging")
    // row key -> name (String), num (Long) in family f, tag (String) in family g
    val people = util.createTable(TableName.valueOf("people"), Array(F, Bytes.toBytes("g")))
    for ((key, name, num, tag) <- Seq(("row1", "alpha", 10L, "x"), ("row2", "beta", 20L, "y"), ("key3", "gamma", 30L, "z")))
      people.put(new Put(Bytes.toBytes(key)).addColumn(F, Bytes.toBytes("name"), Bytes.toBytes(name))
        .addColumn(F, Bytes.toBytes("num"), Bytes.toBytes(num))
        .addColumn(Bytes.toBytes("g"), Bytes.toBytes("tag"), Bytes.toBytes(tag)))
    people.close()
  }

  @AfterClass def stopCluster(): Unit = util.shutdownMiniCluster()

  def table(name: String): String = { util.createTable(TableName.valueOf(name), F).close(); name }

  def rows(df: DataFrame): Seq[String] = df.collect().map(_.mkString(",")).toSeq.sorted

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
    val df = DatabaseHelper.loadDataset("people", "localhost", conf, "f", "name;tag")
    assertEquals(Seq("name", "tag"), df.columns.toSeq)
    assertEquals(Seq("alpha,null", "beta,null", "gamma,null"), rows(df))
  }
}
