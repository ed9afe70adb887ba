package com.datastax.data.prepare.spark.dataset.database

import java.util.Map

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp
import org.apache.hadoop.hbase.filter.{ByteArrayComparable, Filter}
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.KeyValue
import org.apache.hadoop.hbase.client.Put
import org.apache.spark.api.java.JavaPairRDD
import org.apache.spark.sql.DataFrame

/**
 * Thin facade: every call fetches DatabaseBackend.getInstance afresh and forwards its arguments
 * unchanged, so behaviour follows whatever instance that returns at call time.
 */
object DatabaseHelper {
  def toBytes(value: String, charsetName: String): Array[Byte] = DatabaseBackend.getInstance.toBytes(value, charsetName)
  def fromBytes(charsetName: String, bytes: Array[Byte]): String = DatabaseBackend.getInstance.fromBytes(charsetName, bytes)
  def createComparator(tableName: String, columnFamily: String, qualifier: String): ByteArrayComparable = DatabaseBackend.getInstance.createComparator(tableName, columnFamily, qualifier)
  def toCompareOp(operator: String): CompareOp = DatabaseBackend.getInstance.toCompareOp(operator)
  /**
   * Map here is java.util.Map because of the import, so Scala callers must pass Java maps for
   * filters and columns. The options and schema parameters are Scala mutable maps instead.
   */
  def buildFilter(filter: Map[String, String]): Filter = DatabaseBackend.getInstance.buildFilter(filter)
  def loadDatasetWithFilters(url: String, keyspace: String, hbaseTableName: String, sparkTableName: String, columns: List[Map[String, String]], options: scala.collection.mutable.Map[String, String]): DataFrame = DatabaseBackend.getInstance.loadDatasetWithFilters(url, keyspace, hbaseTableName, sparkTableName, columns, options)
  def loadDatasetWithColumns(url: String, keyspace: String, hbaseTableName: String, sparkTableName: scala.collection.mutable.Map[String, Array[String]], schemas: scala.collection.mutable.Map[String, String]): DataFrame = DatabaseBackend.getInstance.loadDatasetWithColumns(url, keyspace, hbaseTableName, sparkTableName, schemas)
  def loadDataset(url: String, keyspace: String, hbaseTableName: String, columns: String, sparkTableName: String): DataFrame = DatabaseBackend.getInstance.loadDataset(url, keyspace, hbaseTableName, columns, sparkTableName)
  def writePutRdd(rdd: JavaPairRDD[ImmutableBytesWritable, Put], zkQuorum: String, zkPort: String, outputTableName: String): Unit = DatabaseBackend.getInstance.writePutRdd(rdd, zkQuorum, zkPort, outputTableName)
  def writeKeyValueRdd(rdd: JavaPairRDD[ImmutableBytesWritable, KeyValue], zkQuorum: String, zkPort: String, outputTableName: String, outputFamilyName: String, bulkPath: String): Unit = DatabaseBackend.getInstance.writeKeyValueRdd(rdd, zkQuorum, zkPort, outputTableName, outputFamilyName, bulkPath)
  def createConfiguration(zkQuorum: String, zkPort: String, zkZnode: String): Configuration = DatabaseBackend.getInstance.createConfiguration(zkQuorum, zkPort, zkZnode)
  /**
   * The eight numbered settings are passed straight through from the backend. Nothing here
   * interprets or caches them.
   */
  def getSetting1: String = DatabaseBackend.getInstance.getSetting1
  def getSetting2: String = DatabaseBackend.getInstance.getSetting2
  def getSetting3: String = DatabaseBackend.getInstance.getSetting3
  def getSetting4: String = DatabaseBackend.getInstance.getSetting4
  def getSetting5: String = DatabaseBackend.getInstance.getSetting5
  def getSetting6: String = DatabaseBackend.getInstance.getSetting6
  def getSetting7: String = DatabaseBackend.getInstance.getSetting7
  def getSetting8: String = DatabaseBackend.getInstance.getSetting8
}
