/*
 * Moves tabular data between Spark and HBase tables. buildConf turns a semicolon-separated
 * ZooKeeper list and "key=value" pairs into the HBase configuration that every other method starts
 * from. Writes go in either as bulk-loaded HFiles or as Puts through the mapred output format.
 * Reads come out as DataFrames whose columns are all strings: by one family and a column list, by
 * a family-to-columns map with per-column types, or by a driver-side scan filtered through
 * buildFilter. toBytes and fromBytes share one encoding per type name, so values written with one
 * can be read back with the other.
 */
package com.datastax.data.prepare.spark.dataset.database

import java.math.BigDecimal
import java.util

import com.datastax.insight.core.driver.SparkContextBuilder
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hbase.{Cell, HBaseConfiguration, HConstants, KeyValue, TableName}
import org.apache.hadoop.hbase.client.{ConnectionFactory, HBaseAdmin, HTable, Put, Result, Scan}
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp
import org.apache.hadoop.hbase.filter._
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.mapreduce.Job
import org.apache.hadoop.hbase.mapreduce.{HFileOutputFormat, HFileOutputFormat2, LoadIncrementalHFiles, TableInputFormat}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.api.java.JavaPairRDD
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.hadoop.hbase.mapred.TableOutputFormat
import org.apache.hadoop.mapred.JobConf
import scala.collection.mutable.{ListBuffer, Map}
import scala.collection.mutable
import scala.collection.JavaConverters._

/**
 * Extends Serializable because loadDatasetWithColumns and loadDatasetWithMaps call fromBytes and
 * read captured state inside Spark map closures that run on executors.
 */
object DatabaseBackend extends Serializable {
      /**
       * These are the keys buildFilter reads from each filter-parameter map. A key that is absent
       * reads as null.
       */
      val filterKey = "filter"
      val compareOpKey = "compareOp"
      val comparatorKey = "comparator"
      val familyKey = "family"
      val qualifierKey = "qualifier"
      val qualifierPrefixKey = "qualifierPrefixs"
      val valueKey = "value"
      val valueTypeKey = "valueType"

      /**
       * Builds the quorum by swapping semicolons for commas, so "zk1;zk2" becomes "zk1,zk2".
       * confParams has the same shape, for example "a=1;b=2". It is applied after the fixed port,
       * znode parent and bulk-load settings, so a pair can override any of them. A piece skips
       * unless splitting on "=" gives exactly two parts: "k=" yields one part, "a=b=c" yields
       * three, and both are dropped. A key or value that is blank after trimming is also dropped.
       * When a key repeats, the last occurrence wins.
       */
      def buildConf(table: String, zookeepers: String, confParams: String): Configuration = {
            val zookeeperSplits = zookeepers.split(";").mkString(",")
            val conf = HBaseConfiguration.create()
            conf.set(HConstants.ZOOKEEPER_QUORUM, zookeeperSplits)
            conf.set(HConstants.ZOOKEEPER_CLIENT_PORT, "2181")
            conf.set(HConstants.ZOOKEEPER_ZNODE_PARENT, "/hbase-unsecure")
            conf.setInt("hbase.mapreduce.bulkload.max.hfiles.perRegion.perFamily", 10240)
            conf.set(TableInputFormat.INPUT_TABLE, table)
            if (confParams != null && (!confParams.isEmpty)) {
                  for (r <- confParams.split(";")) {
                        val keyValue = r.split("=")
                        if (keyValue.length == 2) {
                              val key = keyValue(0).trim()
                              val value = keyValue(1).trim()
                              if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) conf.set(keyValue(0).trim(), keyValue(1).trim())
                        }
                  }
            }
            return conf
      }

      /**
       * Writes rdd as HFiles under hfilePath, then moves them into tableName with
       * LoadIncrementalHFiles. The count on the first line runs the RDD lineage once just to print
       * its size. The table and connection are closed in finally, even if writing or loading
       * throws.
       */
      def bulkLoadHFiles(rdd: JavaPairRDD[ImmutableBytesWritable, KeyValue], tableName: String, zookeepers: String, confParams: String, hdfsPath: String, hfilePath: String): Unit = {
            print("=====" + rdd.count())
            val conf = buildConf(tableName, zookeepers, confParams);
            val job = Job.getInstance(conf);
            job.setMapOutputKeyClass(classOf[ImmutableBytesWritable]);
            job.setMapOutputValueClass(classOf[KeyValue]);
            val conn = ConnectionFactory.createConnection(conf);
            val table = conn.getTable(TableName.valueOf(tableName)).asInstanceOf[HTable];
            try {
                  print(table)
                  // Sets up the job from the table's region layout, ahead of the file write and
                  // the load below.
                  HFileOutputFormat.configureIncrementalLoad(job, table);

                  rdd.saveAsNewAPIHadoopFile(hfilePath,
                        classOf[ImmutableBytesWritable], classOf[KeyValue], classOf[HFileOutputFormat2], conf);

                  val bulkLoader = new LoadIncrementalHFiles(conf);
                  bulkLoader.doBulkLoad(new Path(hfilePath), table);
            } finally {
                  table.close()
                  conn.close()
            }
      }

      /**
       * Writes each pair's Put into the table through the old mapred TableOutputFormat, with the
       * output table set on a JobConf copied from buildConf.
       */
      def writePuts(rdd: JavaPairRDD[ImmutableBytesWritable, Put], table: String, zookeepers: String, confParams: String): Unit = {
            val conf = buildConf(table, zookeepers, confParams)
            val jobConf = new JobConf(conf)
            jobConf.setOutputFormat(classOf[TableOutputFormat])
            jobConf.set(TableOutputFormat.OUTPUT_TABLE, table)
            rdd.saveAsHadoopDataset(jobConf)
      }

      /**
       * Returns null when the table is not available. Otherwise every row of the table becomes one
       * DataFrame row with a string field per listed column, all read from the single family. Only
       * the whole columns string is trimmed, so " a;b " gives fields "a" and "b", but "a; b" gives
       * a field named " b". A missing cell becomes null, since Bytes.toString returns null for
       * null input.
       */
      def loadDatasetWithColumns(table: String, zookeepers: String, confParams: String, family: String, columns: String): DataFrame = {
            val sc = SparkContextBuilder.getContext();
            val conf = buildConf(table, zookeepers, confParams)
            var dataset: DataFrame = null;
            // The admin is used only for the availability check and is closed in finally. The scan
            // itself reads the table that buildConf stored under TableInputFormat.INPUT_TABLE.
            val admin = new HBaseAdmin(conf);
            try {
                  if (admin.isTableAvailable(table)) {
                        val rdd = sc.newAPIHadoopRDD(conf, classOf[TableInputFormat],
                              classOf[ImmutableBytesWritable],
                              classOf[Result])
                        val listColumn = columns.trim.split(";").toList
                        val fields = listColumn.map(fieldName => StructField(fieldName, StringType, nullable = true))
                        val schema = StructType(fields)
                        val rddResult = rdd.map { case (_, result) =>
                              val row = new ListBuffer[String]()
                              for (column <- listColumn) {
                                    row.append(Bytes.toString(result.getValue(family.getBytes, column.getBytes)))
                              }
                              Row.fromSeq(row.toSeq)
                        }
                        dataset = SparkContextBuilder.getSession().createDataFrame(rddResult, schema)
                  }
            } finally {
                  admin.close()
            }
            return dataset
      }

      /**
       * Like loadDatasetWithColumns, but the columns come from a family-to-qualifiers map and each
       * value is decoded with the type that mapType gives for its qualifier. The schema still
       * declares every field as StringType, because fromBytes renders each value as text. The
       * result is null when the table is unavailable.
       */
      def loadDatasetWithMaps(table: String, zookeepers: String, confParams: String, map: Map[String, Array[String]], mapType: Map[String, String]): DataFrame = {
            // The copy fixes a single iteration order, used both for building the schema and for
            // filling every row, so values line up with field names. That order is whatever
            // map.keys yields.
            val linkedMap = new mutable.LinkedHashMap[String, Array[String]]()
            for (fm <- map.keys)
                  linkedMap.put(fm, map(fm))
            val sc = SparkContextBuilder.getContext();
            val conf = buildConf(table, zookeepers, confParams)
            var dataset: DataFrame = null;
            val admin = new HBaseAdmin(conf);
            try {
                  if (admin.isTableAvailable(table)) {
                        val rdd = sc.newAPIHadoopRDD(conf, classOf[TableInputFormat],
                              classOf[ImmutableBytesWritable],
                              classOf[Result])
                        val listColumn = new ListBuffer[String]()
                        // Fields are flattened family by family. A qualifier listed under two
                        // families therefore appears twice, and mapType holds one type per
                        // qualifier name, not per family.
                        for (family <- linkedMap.keys; column <- linkedMap(family)) {
                              listColumn.append(column)
                        }
                        val fields = listColumn.map(fieldName => StructField(fieldName, StringType, nullable = true))
                        val schema = StructType(fields)
                        val rddResult = rdd.map { case (_, result) =>
                              val row = new ListBuffer[String]()
                              for (family <- linkedMap.keys; column <- linkedMap(family)) {
                                    // A missing cell becomes null, whatever its type; an
                                    // unrecognised type also yields null.
                                    row.append(fromBytes(mapType(column), result.getValue(family.getBytes, column.getBytes)))
                              }
                              Row.fromSeq(row.toSeq)
                        }
                        dataset = SparkContextBuilder.getSession().createDataFrame(rddResult, schema)
                  }
            } finally {
                  admin.close()
            }
            return dataset
      }

      /**
       * Scans on the driver, not through Spark. Every matching row is gathered into a local buffer
       * and only then parallelised with makeRDD, so the whole result must fit in driver memory.
       * With no matching rows the DataFrame has no columns and no rows.
       */
      def loadDatasetWithFilters(table: String, zookeepers: String, confParams: String, filterOperator: String, filterParams: List[util.Map[String, String]], mapType: Map[String, String]): DataFrame = {
            val conf = buildConf(table, zookeepers, confParams)
            val connection = ConnectionFactory.createConnection(conf)
            val tb = connection.getTable(TableName.valueOf(table))
            // "pass_one" keeps a row if any filter accepts it. "pass_all", and any other string,
            // require all filters to accept it.
            val filterList: FilterList = filterOperator match {
                  case "pass_all" => new FilterList(FilterList.Operator.MUST_PASS_ALL)
                  case "pass_one" => new FilterList(FilterList.Operator.MUST_PASS_ONE)
                  case others => new FilterList(FilterList.Operator.MUST_PASS_ALL)
            }
            val scan = new Scan()
            // A parameter that buildFilter turns into null adds no filter.
            for (filterParam <- filterParams) {
                  val filter = buildFilter(filterParam)
                  if (filter != null) filterList.addFilter(filter)
            }
            var dataset: DataFrame = null;
            scan.setFilter(filterList)
            val scanner = tb.getScanner(scan)
            try {
                  val listRow = new ListBuffer[Row]()
                  var listColumn = new ListBuffer[String]()
                  val listCell = new ListBuffer[Cell]()
                  var i = 0
                  for (result: Result <- scanner.iterator().asScala) {
                        // column names are taken from the first result only
                        if (i == 0) {
                              for (cell: Cell <- result.rawCells()) {
                                    listColumn.append(Bytes.toString(cell.getQualifier))
                                    listCell.append(cell)
                              }
                        }
                        val row = new ListBuffer[String]()
                        // Each result is read at the first result's family and qualifier pairs,
                        // so a cell it lacks is null and one the first result lacks is left out.
                        for (cell: Cell <- listCell) {
                              val column = cell.getQualifier
                              // mapType needs an entry for every qualifier of the first result.
                              row.append(fromBytes(mapType(Bytes.toString(column)), result.getValue(cell.getFamily, column)))
                        }
                        listRow.append(Row.fromSeq(row.toSeq))
                        i = i + 1
                  }
                  // Field names are the qualifiers of the first result in its cell order. A
                  // qualifier that appears under two families there gives two fields with the same
                  // name.
                  val fields = listColumn.map(fieldName => StructField(fieldName, StringType, nullable = true))
                  val schema = StructType(fields)
                  val session = SparkContextBuilder.getSession()
                  val sc = SparkContextBuilder.getContext();
                  dataset = session.createDataFrame(sc.makeRDD(listRow), schema)
            } finally {
                  scanner.close()
                  tb.close()
                  connection.close()
            }
            return dataset
      }

      /**
       * Turns one parameter map into a single HBase filter. It returns null for an unknown or
       * missing "filter" value, for "simpleColumn" with an empty family or qualifier, and for
       * "multipleColumn" with an empty prefix string. loadDatasetWithFilters then skips that
       * filter.
       */
      def buildFilter(map: util.Map[String, String]): Filter = {
            val filter: String = map.get(filterKey)
            val compareOp: String = map.get(compareOpKey)
            val comparator: String = map.get(comparatorKey)
            val family: String = map.get(familyKey)
            val qualifier: String = map.get(qualifierKey)
            val qualifierPrefixs: String = map.get(qualifierPrefixKey)
            val value: String = map.get(valueKey)
            val valueType: String = map.get(valueTypeKey)
            // These two calls run before the match and their results are discarded. An unparsable
            // value, such as a LongComparator with "abc", therefore throws here even for filter
            // kinds that ignore the comparator.
            toCompareOp(compareOp)
            toComparator(comparator, value, valueType)
            return filter match {
                  case "rowKey" => new RowFilter(toCompareOp(compareOp), toComparator(comparator, value, valueType))
                  case "family" => new FamilyFilter(toCompareOp(compareOp), toComparator(comparator, value, valueType))
                  case "simpleColumn" => if (family.isEmpty || qualifier.isEmpty) null else
                        new SingleColumnValueFilter(Bytes.toBytes(family), Bytes.toBytes(qualifier), toCompareOp(compareOp), toComparator(comparator, value, valueType))
                  case "qualifier" => new QualifierFilter(toCompareOp(compareOp), toComparator(comparator, value, valueType))
                  // Prefixes are separated by semicolons, so "ab;cd" matches qualifiers that start
                  // with either "ab" or "cd". This filter uses no compare op or comparator.
                  case "multipleColumn" => if (qualifierPrefixs.length == 0) null else new MultipleColumnPrefixFilter(qualifierPrefixs.split(";").map { prefix => Bytes.toBytes(prefix) })
                  case others => null
            }
      }

      /**
       * Maps a name to HBase's compare operator. Matching is exact and case-sensitive, so "equal"
       * gives null, and the filter is then built with a null op.
       */
      def toCompareOp(compareOp: String): CompareOp = {
            return compareOp match {
                  case "LESS" => CompareOp.LESS
                  case "LESS_OR_EQUAL" => CompareOp.LESS_OR_EQUAL
                  case "EQUAL" => CompareOp.EQUAL
                  case "NOT_EQUAL" => CompareOp.NOT_EQUAL
                  case "GREATER_OR_EQUAL" => CompareOp.GREATER_OR_EQUAL
                  case "GREATER" => CompareOp.GREATER
                  case "NO_OP" => CompareOp.NO_OP
                  case others => null
            }
      }

      /**
       * The binary comparators encode value with toBytes according to valueType, so "5" as Int
       * gives four bytes and as String gives one. The regex and substring comparators use the raw
       * string. LongComparator always parses value as a Long, whatever valueType says.
       * NullComparator ignores value, and an unknown name gives null.
       */
      def toComparator(comparator: String, value: String, valueType: String): ByteArrayComparable = {
            return comparator match {
                  case "BinaryComparator" => new BinaryComparator(toBytes(value, valueType))
                  case "BinaryPrefixComparator" => new BinaryPrefixComparator(toBytes(value, valueType))
                  case "NullComparator" => new NullComparator()
                  case "RegexStringComparator" => new RegexStringComparator(value)
                  case "SubstringComparator" => new SubstringComparator(value)
                  case "LongComparator" => new LongComparator(value.toLong)
                  case others => null
            }
      }

      /**
       * Reads the encodings written by toBytes: Int 4 bytes, Short 2, Long 8, Double 8, Float 4.
       * An unknown type, or null bytes (a missing cell), gives null.
       */
      def fromBytes(dataType: String, bytes: Array[Byte]): String = {
            if (bytes == null) return null
            return dataType match {
                  case "Int" => Bytes.toInt(bytes).toString
                  case "Short" => Bytes.toShort(bytes).toString
                  case "Long" => Bytes.toLong(bytes).toString
                  case "BigDecimal" => Bytes.toBigDecimal(bytes).toString
                  case "Double" => Bytes.toDouble(bytes).toString
                  case "Float" => Bytes.toFloat(bytes).toString
                  case "String" => Bytes.toString(bytes)
                  case "Boolean" => Bytes.toBoolean(bytes).toString
                  case others => null
            }
      }

      /**
       * Throws on unparsable input: for example, "x" as Int gives NumberFormatException, and "yes"
       * as Boolean is rejected because only "true" or "false" (case-insensitive) parse. An unknown
       * type gives null.
       */
      def toBytes(value: String, valueType: String): Array[Byte] = {
            return valueType match {
                  case "Int" => Bytes.toBytes(value.toInt)
                  case "Short" => Bytes.toBytes(value.toShort)
                  case "Long" => Bytes.toBytes(value.toLong)
                  // Goes through Double first, so digits beyond double precision are lost. For
                  // example, "1.10" becomes 1.1, and that is stored as BigDecimal 1.1.
                  case "BigDecimal" => Bytes.toBytes(BigDecimal.valueOf(value.toDouble))
                  case "Double" => Bytes.toBytes(value.toDouble)
                  case "Float" => Bytes.toBytes(value.toFloat)
                  case "String" => Bytes.toBytes(value)
                  case "Boolean" => Bytes.toBytes(value.toBoolean)
                  case others => null
            }
      }
}
