/*
 * Helpers for Spark DataFrames that add a computed column, filter rows by a threshold test, or
 * build an all-string DataFrame from comma-separated text lines. Each method stands alone and
 * returns a new DataFrame.
 */
package com.datastax.data.prepare.spark.dataset

import com.datastax.data.prepare.util.Consts.SamplingMethod
import com.datastax.insight.core.driver.SparkContextBuilder
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.{StringType, StructField, StructType}

import scala.collection.mutable

object DatasetOps {

	def withArithmeticColumn(df: DataFrame, xColumn: String, method: String, yColumn: String, valueType: String, newColumnName: String): DataFrame = {
		require(newColumnName != null)
		df.withColumn(newColumnName, buildArithmeticColumn(method, df, xColumn, yColumn, valueType))
	}

	/**
	 * With valueType "constant", yCol is parsed as a number, so "multiply" with yCol "2.5" gives x
	 * * 2.5, and a non-numeric yCol throws NumberFormatException. Any other valueType treats yCol
	 * as a column name. An unknown method returns the x column unchanged.
	 */
	private def buildArithmeticColumn(method: String, df: DataFrame, xCol: String, yCol: String, valueType: String) = {
		if (valueType == "constant") {
			val d = yCol.toDouble
			method match {
				case "plus" => df(xCol) + d
				case "minus" => df(xCol) - d
				case "multiply" => df(xCol) * d
				case "divide" => df(xCol) / d
				case _ => df(xCol)
			}
		} else {
			method match {
				case "plus" => df(xCol) + df(yCol)
				case "minus" => df(xCol) - df(yCol)
				case "multiply" => df(xCol) * df(yCol)
				case "divide" => df(xCol) / df(yCol)
				case _ => df(xCol)
			}
		}
	}

	def filterByCondition(df: DataFrame, oldColumn: String, compare: SamplingMethod, threshold: Double): DataFrame = {
		require(oldColumn != null)
		// The predicate is whatever compare.toCondition builds from the column and the threshold.
		df.filter(compare.toCondition(col(oldColumn), threshold))
	}

	/**
	 * Column names come from splitting columns on commas, each typed as a string, and each line
	 * becomes a Row of its comma-split parts. For example, "a,b" under columns "x,y" gives x="a"
	 * and y="b".
	 */
	def toDataFrame(data: mutable.Buffer[String], columns: String) = {
		val spark = SparkContextBuilder.getSession
		val fields = columns.split(",").map(fieldName => StructField(fieldName, StringType))
		val schema = StructType(fields)
		val rows = new java.util.ArrayList[Row]()
		data.foreach(r => {
			rows.add(Row.fromSeq(r.split(",")))
		})
		spark.createDataFrame(rows, schema)
	}
}
