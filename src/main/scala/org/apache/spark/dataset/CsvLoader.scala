/*
 * Loads a delimited text file into a DataFrame whose columns are all nullable strings. The
 * separator is escaped and then used as a regex to split each line. Column names come from the
 * first line when header is set, and are otherwise generated as _c0, _c1 and so on.
 */
package org.apache.spark.dataset

import com.datastax.insight.core.driver.SparkContextBuilder
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Row}

import scala.collection.mutable.ListBuffer

object CsvLoader {

  def loadCsv(dataPath: String, header: Boolean, separator: String): DataFrame = {
    val session = SparkContextBuilder.getSession()
    import session.implicits._
    // escape regex metacharacters so that split matches the separator literally
    val sep :String = separator.replace("\\","\\\\").replace("*","\\*").replace("+","\\+")
      .replace("|","\\|").replace("{","\\{").replace("}","\\}")
      .replace("(","\\(").replace(")","\\)").replace("^","\\^")
      .replace("$","\\$").replace("[","\\[").replace("]","\\]")
      .replace("?","\\?").replace(",","\\,").replace(".","\\.")
      .replace("&","\\&")
    val sc = SparkContextBuilder.getContext()
    val rdd = sc.textFile(dataPath)

    // The first line is read eagerly. Spark's first() throws on an empty file.
    val headerLine = rdd.first()
    val rddDropHeader = if (header) {
      // Drops every line equal to the header text, so a repeated header anywhere in the file is
      // removed too.
      rdd.filter(_ != headerLine)
    } else rdd
    val dataResult = rddDropHeader.map {
      // A limit of -1 keeps trailing empty fields: with separator | the line a|b| gives three
      // values a, b and an empty string.
      line => Row.fromSeq(line.split(sep, -1).toSeq)
    }

    val columns :Array[String] = if (header) {
      headerLine.split(sep, -1)
    } else {
      val columnList = new ListBuffer[String]
      // The column count follows the first line's field count, so the line x,y,z yields _c0, _c1
      // and _c2.
      for (index <- 0 to headerLine.split(sep, -1).length -1){
        columnList.append("_c"+index)
      }
      columnList.toArray
    }
    val fields = columns.map(fieldName => StructField(fieldName, StringType, nullable = true))

    val schema = StructType(fields)
    SparkContextBuilder.getSession().createDataFrame(dataResult, schema)
  }

}
