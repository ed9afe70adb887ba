/*
 * Gathers HBase-related helpers under one object. They cover converting strings to typed bytes and
 * back, parsing comparators and compare operators, and building filters. They also load a
 * DataFrame from a table named with a zookeepers string and confParams, write Put or KeyValue pair
 * RDDs, and build a Hadoop Configuration.
 */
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
  def toBytes(value: String, valueType: String): Array[Byte] = DatabaseBackend.toBytes(value, valueType)
  /**
   * The argument order is the reverse of toBytes: the type comes first, then the bytes.
   */
  def fromBytes(dataType: String, bytes: Array[Byte]): String = DatabaseBackend.fromBytes(dataType, bytes)
  /**
   * Named createComparator here, but it forwards to the backend's toComparator with the same three
   * arguments in the same order.
   */
  def createComparator(comparator: String, value: String, valueType: String): ByteArrayComparable = DatabaseBackend.toComparator(comparator, value, valueType)
  def toCompareOp(operator: String): CompareOp = DatabaseBackend.toCompareOp(operator)
  /**
   * Map here is java.util.Map because of the import, so Scala callers must pass Java maps for
   * filter and filterParams. The map and mapType parameters are Scala mutable maps instead.
   */
  def buildFilter(filter: Map[String, String]): Filter = DatabaseBackend.buildFilter(filter)
  /**
   * filterParams is a Scala List holding Java maps, and filterOperator goes through as a plain
   * string that nothing here checks.
   */
  def loadDatasetWithFilters(table: String, zookeepers: String, confParams: String, filterOperator: String, filterParams: List[Map[String, String]], mapType: scala.collection.mutable.Map[String, String]): DataFrame = DatabaseBackend.loadDatasetWithFilters(table, zookeepers, confParams, filterOperator, filterParams, mapType)
  /**
   * Despite its name, this forwards to the backend's loadDatasetWithMaps. The backend's
   * loadDatasetWithColumns is reached through loadDataset below.
   */
  def loadDatasetWithColumns(table: String, zookeepers: String, confParams: String, map: scala.collection.mutable.Map[String, Array[String]], mapType: scala.collection.mutable.Map[String, String]): DataFrame = DatabaseBackend.loadDatasetWithMaps(table, zookeepers, confParams, map, mapType)
  /**
   * Takes a single family and a columns string rather than a map, and forwards to the backend's
   * loadDatasetWithColumns.
   */
  def loadDataset(table: String, zookeepers: String, confParams: String, family: String, columns: String): DataFrame = DatabaseBackend.loadDatasetWithColumns(table, zookeepers, confParams, family, columns)
  def writePutRdd(rdd: JavaPairRDD[ImmutableBytesWritable, Put], table: String, zookeepers: String, confParams: String): Unit = DatabaseBackend.writePuts(rdd, table, zookeepers, confParams)
  /**
   * Forwards to the backend's bulkLoadHFiles, passing hdfsPath and hfilePath in the order they
   * arrive.
   */
  def writeKeyValueRdd(rdd: JavaPairRDD[ImmutableBytesWritable, KeyValue], tableName: String, zookeepers: String, confParams: String, hdfsPath: String, hfilePath: String): Unit = DatabaseBackend.bulkLoadHFiles(rdd, tableName, zookeepers, confParams, hdfsPath, hfilePath)
  /**
   * Uses the same table, zookeepers and confParams triple as the load and write calls, forwarded
   * to buildConf.
   */
  def createConfiguration(table: String, zookeepers: String, confParams: String): Configuration = DatabaseBackend.buildConf(table, zookeepers, confParams)
  /**
   * The eight filter-map keys are passed straight through from the backend. Nothing here
   * interprets or caches them.
   */
  def filterKey: String = DatabaseBackend.filterKey
  def compareOpKey: String = DatabaseBackend.compareOpKey
  def comparatorKey: String = DatabaseBackend.comparatorKey
  def familyKey: String = DatabaseBackend.familyKey
  def qualifierKey: String = DatabaseBackend.qualifierKey
  def qualifierPrefixKey: String = DatabaseBackend.qualifierPrefixKey
  def valueKey: String = DatabaseBackend.valueKey
  def valueTypeKey: String = DatabaseBackend.valueTypeKey
}
