/*
 * Bulk-loads a DataFrame into an HBase table by writing HFiles and then handing them to HBase.
 * Rows are deduplicated on the row key. Each non-null listed column becomes one cell in a single
 * family. Cells are sorted by the byte order of row key and then qualifier before being written to
 * a staging path that is unique per run. LoadIncrementalHFiles then moves the files into the
 * table, and the table and connection are closed in the finally block.
 */
package com.datastax.data.prepare.spark.dataset.database

import java.util.Date

import org.apache.hadoop.fs.Path
import org.apache.hadoop.hbase.{KeyValue, TableName}
import org.apache.hadoop.hbase.client.{ConnectionFactory, HTable, Put}
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.{HFileOutputFormat, HFileOutputFormat2, LoadIncrementalHFiles}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.hadoop.mapreduce.Job
import org.apache.spark.sql.DataFrame

object HBaseBulkLoader {

	def loadToHBase(tableName: String, zookeepers: String, confParams: String, rowkey: String, family: String, columnNames: String, stagingFolder: String, dataset: DataFrame): Any ={
		// 生成 HBase 的配置文件
		val conf = DatabaseBackend.buildConf(tableName, zookeepers, confParams)
		// Keeps one row per row key, so each key yields at most one cell per column.
		val value = dataset.dropDuplicates(rowkey)
		// The millisecond suffix keeps repeated runs from writing into the same output directory.
		val hfilePath = stagingFolder + "-" + new Date().getTime
		// Compares UTF-8 bytes, the order HBase uses: the row key, then the qualifier of cells in
		// the same row (all in the one family).
		implicit val rowOrdering: Ordering[(String, (String, String, String))] = new Ordering[(String, (String, String, String))] {
			override def compare(x: (String, (String, String, String)), y: (String, (String, String, String))): Int = {
				val i = Bytes.compareTo(Bytes.toBytes(x._1), Bytes.toBytes(y._1))
				if (i != 0) i else Bytes.compareTo(Bytes.toBytes(x._2._2), Bytes.toBytes(y._2._2))
			}
		}
		// Being the implicit Ordering[String] in scope, this is what sortBy uses on the column
		// names, so qualifiers sort by UTF-8 bytes rather than by UTF-16 code units.
		implicit val keyOrdering: Ordering[String] = new Ordering[String] {
			override def compare(x: String, y: String): Int = {
				Bytes.compareTo(Bytes.toBytes(x), Bytes.toBytes(y))
			}
		}

		val columns = if (columnNames == null) null else columnNames.split(",")
		// Sorting the names by bytes emits each row's cells in qualifier order.
		val sortedColumns = columns.sortBy(xk => xk)
		val valueRdd = value.sort(rowkey).rdd.flatMap(data => {
			// A null value gets no cell.
			val tuples = (0 to sortedColumns.length - 1).filter(i => data.getAs[Any](sortedColumns(i)) != null).map(i => {
				val colName = sortedColumns(i)
				val colValue = data.getAs[Any](colName)
				(data.getAs[Any](rowkey).toString, (family, colName, colValue.toString))
			})
			tuples.sortBy(yk => yk)
		})
		// A global sort under rowOrdering, so every partition's output file receives its keys in
		// ascending order.
		val sourceRDD = valueRdd.sortBy(yu => yu)
		println(sourceRDD.partitions.length)
		val resultImmutable = sourceRDD.map(data => {
			val rowKey: String = data._1
			val colFa: String = data._2._1
			val colName: String = data._2._2
			val colValue: String = data._2._3
			(new ImmutableBytesWritable(Bytes.toBytes(rowKey)),
				new KeyValue(Bytes.toBytes(rowKey), colFa.getBytes, colName.getBytes, Bytes.toBytes(colValue)))
		})
		resultImmutable.saveAsNewAPIHadoopFile(hfilePath, classOf[ImmutableBytesWritable], classOf[KeyValue], classOf[HFileOutputFormat], conf)
		val load = new LoadIncrementalHFiles(conf)
		// Sets the per-region, per-family HFile cap to 2048 on the conf shared with the loader.
		conf.setInt("hbase.mapreduce.bulkload.max.hfiles.perRegion.perFamily", 2048)
		val conn = ConnectionFactory.createConnection(conf)
		val hTable = new HTable(conf, tableName)
		hTable.setAutoFlush(false)
		hTable.setWriteBufferSize(1024000)
		try {
			val regionLocator = conn.getRegionLocator(TableName.valueOf(tableName))
			val job = Job.getInstance(conf)
			job.setJobName("loadHBase")
			job.setMapOutputKeyClass(classOf[ImmutableBytesWritable])
			job.setMapOutputValueClass(classOf[Put])
			HFileOutputFormat2.configureIncrementalLoad(job, hTable, regionLocator)
			// Moves the HFiles under hfilePath into the matching regions of the table.
			load.doBulkLoad(new Path(hfilePath), hTable)
		} finally {
			// Runs even when the load throws, so neither the table nor the connection is left
			// open.
			hTable.close()
			conn.close()
		}
	}

}
