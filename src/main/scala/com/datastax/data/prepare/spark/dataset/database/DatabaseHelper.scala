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
 * Thin facade: every call forwards its arguments unchanged to DatabaseBackend.
 */
object DatabaseHelper {
  def toBytes(value: String, charsetName: String): Array[Byte] = DatabaseBackend.toBytes(value, charsetName)
  def fromBytes(charsetName: String, bytes: Array[Byte]): String = DatabaseBackend.fromBytes(charsetName, bytes)
  def createComparator(tableName: String, columnFamily: String, qualifier: String): ByteArrayComparable = DatabaseBackend.toComparator(tableName, columnFamily, qualifier)
  def toCompareOp(operator: String): CompareOp = DatabaseBackend.toCompareOp(operator)
  /**
   * Map here is java.util.Map because of the import, so Scala callers must pass Java maps for
   * filters and columns. The options and schema parameters are Scala mutable maps instead.
   */
  def buildFilter(filter: Map[String, String]): Filter = DatabaseBackend.buildFilter(filter)
  def loadDatasetWithFilters(url: String, keyspace: String, hbaseTableName: String, sparkTableName: String, columns: List[Map[String, String]], options: scala.collection.mutable.Map[String, String]): DataFrame = DatabaseBackend.loadDatasetWithFilters(url, keyspace, hbaseTableName, sparkTableName, columns, options)
  def loadDatasetWithColumns(url: String, keyspace: String, hbaseTableName: String, sparkTableName: scala.collection.mutable.Map[String, Array[String]], schemas: scala.collection.mutable.Map[String, String]): DataFrame = DatabaseBackend.loadDatasetWithMaps(url, keyspace, hbaseTableName, sparkTableName, schemas)
  def loadDataset(url: String, keyspace: String, hbaseTableName: String, columns: String, sparkTableName: String): DataFrame = DatabaseBackend.loadDatasetWithColumns(url, keyspace, hbaseTableName, columns, sparkTableName)
  def writePutRdd(rdd: JavaPairRDD[ImmutableBytesWritable, Put], zkQuorum: String, zkPort: String, outputTableName: String): Unit = DatabaseBackend.writePuts(rdd, zkQuorum, zkPort, outputTableName)
  def writeKeyValueRdd(rdd: JavaPairRDD[ImmutableBytesWritable, KeyValue], zkQuorum: String, zkPort: String, outputTableName: String, outputFamilyName: String, bulkPath: String): Unit = DatabaseBackend.bulkLoadHFiles(rdd, zkQuorum, zkPort, outputTableName, outputFamilyName, bulkPath)
  def createConfiguration(zkQuorum: String, zkPort: String, zkZnode: String): Configuration = DatabaseBackend.buildConf(zkQuorum, zkPort, zkZnode)
  /**
   * The eight numbered settings are passed straight through from the backend. Nothing here
   * interprets or caches them.
   */
  def getSetting1: String = DatabaseBackend.filterKey
  def getSetting2: String = DatabaseBackend.compareOpKey
  def getSetting3: String = DatabaseBackend.comparatorKey
  def getSetting4: String = DatabaseBackend.familyKey
  def getSetting5: String = DatabaseBackend.qualifierKey
  def getSetting6: String = DatabaseBackend.qualifierPrefixKey
  def getSetting7: String = DatabaseBackend.valueKey
  def getSetting8: String = DatabaseBackend.valueTypeKey
}
