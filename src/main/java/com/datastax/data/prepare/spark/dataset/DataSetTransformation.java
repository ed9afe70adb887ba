/*
 * Static Spark Dataset operations, most exposed as pipeline components through InsightComponent
 * annotations, with a few protected helpers that only forward to one Dataset call. Each component
 * takes one or two datasets plus string or numeric settings, where column lists are
 * semicolon-separated. Many components fill in a default for an empty mode or join-type string,
 * and many return an input unchanged or null when a dataset is null. They then hand off to the
 * matching Dataset method. The class keeps no state between calls apart from the shared logger, so
 * components can be called in any order.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.Operator;
import com.datastax.data.prepare.util.ColumnUtils;

import java.util.Map;

import org.apache.parquet.Strings;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.api.java.function.MapPartitionsFunction;
import org.apache.spark.sql.Column;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoder;
import org.apache.spark.sql.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

public class DataSetTransformation implements Operator {
	
	private static final Logger logger = LoggerFactory.getLogger(DataSetTransformation.class);

	/**
	 * Passes joinType straight to Spark with no default, so callers must give a valid join type
	 * string.
	 */
	protected static <T> Dataset<Row> join(Dataset<T> left, Dataset<T> right, Column joinExprs, String joinType) {
		return left.join(right, joinExprs, joinType);
	}	
	
	/**
	 * Unlike join, keeps each matched side as a whole object in a Tuple2 instead of flattening
	 * both sides' columns into one row.
	 */
	protected static <T, U> Dataset<Tuple2<T, U>> joinWith(Dataset<T> left, Dataset<U> right, Column joinExprs, String joinType) {
		return left.joinWith(right, joinExprs, joinType);
	}	
	
	@InsightComponent(name = "Join",description = "Join",  type = "com.datastax.insight.dataprprocess.join", icon = "arrows",  order = 50010501)
	public static <T> Dataset<Row> join(
			@InsightComponentArg(externalInput = true, name = "左数据集", description = "left dataset") Dataset<T> left,
			@InsightComponentArg(externalInput = true, name = "右数据集", description = "right dataset") Dataset<T> right,
			@InsightComponentArg(name = "左列名", description = "keyLeft") String keyLeft,
			@InsightComponentArg(name = "右列名", description = "keyRight") String keyRight,
			@InsightComponentArg(name = "连接方法", description = "join方法", defaultValue = "inner", items = "inner;outer;left_outer;right_outer;left_semi") String joinType) {
		// A null right side yields the left data as a DataFrame instead of an error; a null left
		// side yields null.
		if (left == null || right == null) {
			logger.info("left或者right数据集为空，返回left数据集");
			return left == null ? null : left.toDF();
		}
		if (joinType == null || joinType.length() == 0) {
			joinType = "inner";
		}
		// Each key is resolved against its own dataset, so the same column name on both sides
		// still forms a valid equality condition, for example left.id = right.id.
		return left.join(right, left.col(keyLeft).equalTo(right.col(keyRight)), joinType);
	}
	
	@InsightComponent(name = "JoinMutil",description = "JoinMutil",  type = "com.datastax.insight.dataprprocess.join", icon = "arrows")
	public static <T> Dataset<Row> joinMutil(
			@InsightComponentArg(externalInput = true, name = "左数据集", description = "left dataset") Dataset<T> left,
			@InsightComponentArg(externalInput = true, name = "右数据集", description = "right dataset") Dataset<T> right,
			@InsightComponentArg(name = "左各列名", description = "左各列名，以分号隔开") String keyLefts,
			@InsightComponentArg(name = "右各列名", description = "左各列名，以分号隔开") String keyRights,
			@InsightComponentArg(name = "连接方法", description = "join方法", defaultValue = "inner", items = "inner;outer;left_outer;right_outer;left_semi") String joinType) {
		if (left == null || right == null) {
			logger.info("left或者right数据集为空，返回left数据集");
			return left == null ? null : left.toDF();
		}
		if (joinType == null || joinType.length() == 0) {
			joinType = "inner";
		}
		// Stays null until the first key pair seeds it; each later pair is ANDed on.
		Column conditionColumn = null;
		String[] keyLeftArray = keyLefts.split(";");
		String[] keyRightArray = keyRights.split(";");
		// Keys are paired by position and the loop length comes from the left list, so the right
		// list needs at least as many names; extra right names are ignored. Example: "a;b" and
		// "x;y" give left.a = right.x AND left.b = right.y.
		for (int i = 0; i < keyLeftArray.length; i++) {
			if (i == 0) {
				conditionColumn = left.col(keyLeftArray[i]).equalTo(right.col(keyRightArray[i]));
			} else {
				conditionColumn = conditionColumn.and(left.col(keyLeftArray[i]).equalTo(right.col(keyRightArray[i])));
			}
		}
		return left.join(right, conditionColumn, joinType);
	}
	
	@InsightComponent(name = "Split",description = "Split",  type = "com.datastax.insight.dataprprocess.split1", icon = "arrows",  order = 500501)
	public static <T> Dataset<T>[] split(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "输入的DataSet") Dataset<T> dataSet, 
			@InsightComponentArg(name = "数据切分权重", description = "分割比例") String weights) {
		// A null dataset or empty weight string gives a one-element array holding the input, so
		// callers still get an array.
		if (dataSet == null || Strings.isNullOrEmpty(weights)) {
			logger.info("数据集为空或者weights为空");
			return new Dataset[] { dataSet };
		}	
		String[] strs= weights.split(";");
		double[] doubles= new double[strs.length];
		for (int i = 0; i < strs.length; i++) {
			// Only plain unsigned decimals such as "7", "0.7" or "3." match; entries such as ".5",
			// "-1" or " 0.3" leave 0.0 in their slot. Spark's randomSplit normalizes the weights,
			// so "7;3" splits roughly 70/30.
			if(strs[i].matches("\\d+\\.?\\d*")) {
				doubles[i]= Double.parseDouble(strs[i]);
			}
		}	
		return dataSet.randomSplit(doubles);
	}	
	
	/**
	 * Same component name as the string version, but the weights arrive already parsed and are
	 * passed on unchecked.
	 */
	@InsightComponent(name = "Split",description = "Split",  type = "com.datastax.insight.dataprprocess.split", icon = "arrows", order = 500501)
	public static <T> Dataset<T>[] split(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "输入的DataSet") Dataset<T> dataSet, 
			@InsightComponentArg(name = "数据切分权重", description = "分割比例") double[] weights) {
		if (dataSet == null || weights.length == 0) {
			logger.info("数据集为空或者weights为空");
			return new Dataset[] { dataSet };
		}	
		return dataSet.randomSplit(weights);
	}

	@InsightComponent(name = "Union",description = "Union",  type = "com.datastax.insight.dataprprocess.union", icon = "arrows",  order = 50010502)
	public static <T> Dataset<T> union(
			@InsightComponentArg(externalInput = true, name = "左数据集", description = "left dataset") Dataset<T> left,
			@InsightComponentArg(externalInput = true, name = "右数据集", description = "right dataset") Dataset<T> right) {
		if (left == null || right == null) {
			logger.info("数据集为空,返回left数据集");
			return left;
		}
		// Spark's union matches columns by position, so only the column counts are compared here;
		// names and types are not checked. Duplicate rows are kept.
		if (left.schema().fieldNames().length != right.schema().fieldNames().length) {
			logger.info("left和right数据集的列数不等，不能进行union操作，返回left数据集");
			return left;
		}
		return left.union(right);
	}	
	
	protected static <T, U> Dataset<U> as(Dataset<T> dataset, Encoder<U> u) {
		return dataset.as(u);
	}

	/**
	 * The alias lets later expressions qualify this dataset's columns, for example "alias.col" in
	 * a join condition.
	 */
	@InsightComponent(name = "Alias",description = "Alias",  type = "com.datastax.insight.dataprprocess.alias", icon = "arrows",  order = 50010802)
	public static <T> Dataset<T> alias(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "操作数据") Dataset<T> dataset,
			@InsightComponentArg(name = "别名", description = "alias") String alias) {
		return dataset.as(alias);
	}
	
	@InsightComponent(name = "排序",description = "Sort",  type = "com.datastax.insight.dataprprocess.sort", icon = "arrows",  order = 50010601)
	public static <T> Dataset<T> sort(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "操作数据") Dataset<T> dataset,
			@InsightComponentArg(name = "类型", description = "排序类型", defaultValue = "sort", items = "sort;sortWithinPartitions;orderBy") String type,
			@InsightComponentArg(name = "列名", description = "排序列，用分号隔开") String cols,
			@InsightComponentArg(name = "排列类型", description = "设置列从大到小或者从小到大排列", defaultValue = "ASC", items = "DESC;ASC") String orderType
			) {
		// An empty string splits to one empty entry, so this length check only triggers for inputs
		// like ";" that split to an empty array.
		String[] columns = cols.split(";");
		if (columns.length == 0) {
			logger.info("选择的列名为空，返回原数据集");
			return dataset;
		}
		if(type == null || type.length() == 0) {
			type = "sort";
		}
		// Only the exact string "DESC" gives descending order; null, "desc" or anything else sorts
		// ascending, and every column uses the same direction.
		boolean flag = false;
		if("DESC".equals(orderType)) {
			flag =true;
		}
		Column[] temp = new Column[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Nulls are placed last in both directions.
			temp[i] = flag==true ? (dataset.col(columns[i])).desc_nulls_last() : dataset.col(columns[i]).asc_nulls_last();
		}
		
		// sort and orderBy both give a global order; sortWithinPartitions only orders rows inside
		// each partition, without a shuffle.
		if ("sort".equals(type)) {
			return dataset.sort(temp);
		} else if ("sortWithinPartitions".equals(type)) {
			return dataset.sortWithinPartitions(temp);
		} else if ("orderBy".equals(type)) {
			return dataset.orderBy(temp);
		} else {
			logger.info("type不在可选值内，返回原数据集");
			return dataset;
		}
	}

	@InsightComponent(name = "Select",description = "Select",  type = "com.datastax.insight.dataprprocess.select", icon = "arrows",  order = 50010102)
	public static <T> Dataset<Row> select(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "操作数据") Dataset<T> dataset,
			@InsightComponentArg(name = "类型", description = "选择的类型", defaultValue = "column", items = "column;expression") String type,
			@InsightComponentArg(name = "列名", description = "选择列，以分号隔开") String cols) {
		// The split names are passed through ColumnUtils.trimNonEmpty, and the length of the
		// result decides whether anything is selected.
		String[] columns = ColumnUtils.trimNonEmpty(cols.split(";"));
		if (columns.length == 0 || dataset == null) {
			logger.info("选择的列名为空或者数据集为空，返回原数据集");
			return dataset == null ? null : dataset.toDF();
		}	
		if (type == null || type.length() == 0) {
			type = "column";
		}
		if ("column".equals(type)) {
			if (columns.length == 1) {
				return dataset.select(columns[0]);
			} else {
				// Spark's select(String, String...) needs the first name apart from the rest, so
				// ["a","b","c"] becomes select("a", ["b","c"]).
				String[] copy = new String[columns.length - 1];
				System.arraycopy(columns, 1, copy, 0, columns.length - 1);
				return dataset.select(columns[0], copy);
			}
		} else if ("expression".equals(type)) {
			// Each entry is a SQL expression, for example "a + 1 as b".
			return dataset.selectExpr(columns);
		} else {
			logger.info("type不在可选值内，返回原数据集");
			return dataset.toDF();
		}
	}

	@InsightComponent(name = "Filter",description = "Filter",  type = "com.datastax.insight.dataprprocess.filter", icon = "arrows",  order = 50010201)
	public static <T> Dataset<T> filter(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "操作数据") Dataset<T> dataset,
			@InsightComponentArg(name = "表达式", description = "表达式") String expr) {
		if (dataset == null || expr == null || expr.length() == 0) {
			logger.info("数据集为空或者表达式为空，返回原数据集");
			return dataset;
		}
		// expr is a SQL condition string, for example "age > 30"; only matching rows are kept.
		return dataset.filter(expr);
	}
	
	protected static <T> Dataset<T> where(Dataset<T> dataset, String expr) {
		return dataset.where(expr);
	}	
	
	/**
	 * Aggregates over the whole dataset with no grouping; keys are column names and values are
	 * aggregate function names, for example {"age": "max"}.
	 */
	protected static <T> Dataset<Row> agg(Dataset<T> dataset, Map<String, String> map) {
		return dataset.agg(map);
	}

	@InsightComponent(name = "Limit",description = "Limit",  type = "com.datastax.insight.dataprprocess.limit", icon = "arrows",  order = 50010101)
	public static <T> Dataset<T> limit(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "操作数据") Dataset<T> dataset,
			@InsightComponentArg(name = "行数", description="limit n") int n) {
		if (dataset == null) {
			logger.info("数据集为空");
			return dataset;
		}
		// Any negative count falls back to 20; a count of 0 is kept and gives an empty result.
		if (n < 0) {
			logger.info("n小于0, 默认为20");
			n = 20;
		}
		return dataset.limit(n);
	}

	@InsightComponent(name = "交集",description = "Intersect",  type = "com.datastax.insight.dataprprocess.intersect", icon = "arrows",  order = 50010505)
	public static <T> Dataset<T> intersect(
			@InsightComponentArg(externalInput = true, name = "数据集1", description = "操作数据1") Dataset<T> dataset1,
			@InsightComponentArg(externalInput = true, name = "数据集2", description = "操作数据2") Dataset<T> dataset2) {
		// When either input is null, dataset1 is returned as it is.
		if (dataset1 == null || dataset2 == null) {
			logger.info("数据集为空,返回null");
			return dataset1;
		}
		// Spark's intersect keeps only distinct rows present in both datasets.
		return dataset1.intersect(dataset2);
	}

	@InsightComponent(name = "差集",description = "Except",  type = "com.datastax.insight.dataprprocess.expect", icon = "arrows",  order = 50010202)
	public static <T> Dataset<T> except(
			@InsightComponentArg(externalInput = true, name = "数据集1", description = "操作数据1") Dataset<T> dataset1,
			@InsightComponentArg(externalInput = true, name = "数据集2", description = "操作数据2") Dataset<T> dataset2) {
		if (dataset1 == null || dataset2 == null) {
			logger.info("数据集为空,返回null");
			return dataset1;
		}
		// Keeps distinct rows of dataset1 that do not appear in dataset2.
		return dataset1.except(dataset2);
	}

	/**
	 * Spark leaves the dataset unchanged when existingName is not a column.
	 */
	protected static <T> Dataset<Row> withColumnRenamed(Dataset<T> dataset, String existingName, String newName) {
		return dataset.withColumnRenamed(existingName, newName);
	}

	@InsightComponent(name = "Drop",description = "Drop",  type = "com.datastax.insight.dataprprocess.drop", icon = "arrows",  order = 50010104)
	public static <T> Dataset<Row> drop(
			@InsightComponentArg(externalInput = true, name = "数据集", description = "dataset") Dataset<T> dataset,
			@InsightComponentArg(name = "类型", description = "drop 的类型", defaultValue = "drop", items = "drop;drop duplicates") String type,
			@InsightComponentArg(name = "列名", description = "丢弃的列名，用分号隔开") String cols
			) {
		String[] columns = ColumnUtils.trimNonEmpty(cols.split(";"));
		// The mode defaults to a plain column drop.
		if(type == null || type.length() ==0) {
			type="drop";
		}
		if ("drop".equals(type)) {
			if(columns.length == 0) {
				logger.info("列名为空, 返回原数据集");
				return dataset.toDF(); 
			}
			// Spark ignores names that are not columns of the dataset.
			return dataset.drop(columns);
		} else if ("drop duplicates".equals(type)) {
			// With no names, rows must match on every column to count as duplicates; with names,
			// one row is kept per distinct combination of those columns.
			if (columns.length == 0) {
				return dataset.dropDuplicates().toDF();// all columns
			} else {
				return dataset.dropDuplicates(columns).toDF();
			}
		} else {
			logger.info("type不再可选项内, 返回原数据集");
			return dataset.toDF();
		}
	}

	@InsightComponent(name = "Map",description = "Map",  type = "com.datastax.insight.dataprprocess.map", icon = "arrows",  order = 50010803)
	public static <T, U> Dataset<U> map(
			@InsightComponentArg( name = "数据集", description = "操作数据") Dataset<T> dataset,
			@InsightComponentArg( name = "函数" ) MapFunction<T, U> func,
			@InsightComponentArg( name = "编码器") Encoder<U> u) {
		// No null checks here; the dataset, the function and the encoder for the result type all
		// come in as arguments.
		return dataset.map(func, u);
	}

	protected static <T, U> Dataset<U> mapPartitions(Dataset<T> dataset, MapPartitionsFunction<T, U> func, Encoder<U> u) {
		return dataset.mapPartitions(func, u);
	}

	protected static <T, U> Dataset<U> flatMap(Dataset<T> dataset, FlatMapFunction<T, U> func, Encoder<U> u) {
		return dataset.flatMap(func, u);
	}

	@InsightComponent(name = "Repartition",description = "Repartition",   type = "com.datastax.insight.dataprprocess.repartition", icon = "arrows",  order = 50010504)
	public static <T> Dataset<T> repartition(
			@InsightComponentArg(externalInput = true, name = "data", description = "操作数据") Dataset<T> dataset, 
			@InsightComponentArg(name = "n", description = "n") int n) {
		// Shuffles the data into exactly n partitions.
		return dataset.repartition(n);
	}	
	
	@InsightComponent(name = "Coalesce",description = "Coalesce",   type = "com.datastax.insight.dataprprocess.coalesce", icon = "arrows",  order = 50010503)
	public static <T> Dataset<T> coalesce(
			@InsightComponentArg(externalInput = true, name = "data", description = "操作数据") Dataset<T> dataset, 
			@InsightComponentArg(name = "n", description = "n") int n) {
		// Lowers the partition count without a full shuffle; Spark cannot raise the count this
		// way.
		return dataset.coalesce(n);
	}	
	
	//类型转换
	@InsightComponent(name = "toJavaRDD",description = "toJavaRDD",   type = "com.datastax.insight.dataprprocess.toJavaRDD", icon = "arrows",  order = 500204)
	public static <T> JavaRDD<T> toJavaRDD(
			@InsightComponentArg(externalInput = true, name = "data", description = "操作数据") Dataset<T> dataset) {
		return dataset.toJavaRDD();
	}	

	//类型转换
	@InsightComponent(name = "toJson",description = "toJson",   type = "com.datastax.insight.dataprprocess.toJson", icon = "arrows",  order = 500203)
	public static <T> Dataset<String> toJSON(
			@InsightComponentArg(externalInput = true, name = "data", description = "操作数据") Dataset<T> dataset) {
		// Each row becomes one JSON string in a single-column Dataset<String>.
		return dataset.toJSON();
	}	
	
	protected static <T> Dataset<Row> toDF(Dataset<T> dataset) {
		return dataset.toDF();
	}

	protected static <T> Dataset<Row> toDF(Dataset<T> dataset, String[] cols) {
		// Spark requires exactly one name per existing column, in column order.
		return dataset.toDF(cols);
	}

	//类型转换
	@InsightComponent(name = "toDF",description = "toDF",   type = "com.datastax.insight.dataprprocess.toDF", icon = "arrows",  order = 500201)
	public static <T> Dataset<Row> toDF(
			@InsightComponentArg(externalInput = true, name = "数据集") Dataset<T> dataset, 
			@InsightComponentArg(name = "列名") String cols) {
		if (dataset == null) {
			return null;
		}
		// Sized to the current column count; this array is only used by the default-name branch.
		String[] columns = new String[dataset.columns().length];
		// Without names, columns are renamed by position, so 3 columns become _c0, _c1, _c2.
		if (cols == null || cols.length() == 0) {
			String preffix = "_c";
			for (int i = 0; i < columns.length; i++) {
				columns[i] = preffix + String.valueOf(i);
			}
		} else {
			// The user list replaces the defaults and goes to toDF, so it must name every column
			// in order.
			columns = ColumnUtils.trimNonEmpty(cols.split(";"));
		}
		return dataset.toDF(columns);
	}	
	
	/**
	 * Every name in the semicolon list is cast to the same type, for example "a;b" with "int".
	 */
	protected static <T> Dataset<Row> cast(Dataset<T> dataset, String column, String type) {
		String[] columns = column.split(";");
		Dataset<Row> result = null;
		for (String c : columns) {
			// The first cast starts from the input dataset and later casts build on result, while
			// the cast value is always read from the input's column of that name.
			if(result==null) {
				result = dataset.withColumn(c, dataset.col(c).cast(type));
			}else {
				result = result.withColumn(c, dataset.col(c).cast(type));
			}
		}
		// When the list splits to no names, for example ";", the input is returned unchanged as a
		// DataFrame.
		return result==null ? dataset.toDF() : result;
	}	
	
	//显示
	@InsightComponent(name = "Show",description = "Show",    type = "com.datastax.insight.dataprprocess.show")	
	public static <T> void show(
			@InsightComponentArg(name = "数据集", description = "数据集") Dataset<T> data,
			@InsightComponentArg(name = "行数", description = "显示的行数", defaultValue = "10") int numRows,
			@InsightComponentArg(name = "字符数", description = "显示的字符数", defaultValue = "20") int truncate) {
		if (data == null) {
			logger.info("数据集为空");
			return;
		}
		// Negative values fall back to 10 rows and 20 characters; with Spark's show, a truncate of
		// 0 keeps full cell text.
		numRows = numRows < 0 ? 10 : numRows;
		truncate = truncate < 0? 20 : truncate;
		// The table goes to standard output between two fixed marker lines.
		System.out.println("===DataExa-Insight User Output Started===");
		data.show(numRows, truncate);
		System.out.println("===DataExa-Insight User Output Ended===");
	}
}
