/*
 * Replaces numeric columns of a Spark Dataset with bin numbers or, for custom binning, with class
 * names. Each component method turns a JSON array into one BinningParams per element and passes
 * them to applyBinnings, which picks columns through ColumnUtils. applyBinningToFields then sends
 * each numeric column to a strategy chosen by the binning-type string. Each strategy computes an
 * ascending split array, in most cases from column values collected to the driver. bucketize runs
 * Spark ML's Bucketizer and writes the bucket index back under the original column name. All
 * methods are static and share nothing but the logger.
 */
package com.datastax.data.prepare.spark.dataset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.datastax.data.prepare.spark.dataset.params.BinningParams;
import com.datastax.data.prepare.util.ColumnUtils;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;
import com.google.common.base.Strings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.ml.feature.Bucketizer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three annotated methods are the component entry points, and each takes the dataset plus a
 * JSON array holding one parameter object per binning to apply.
 */
public class DataBinningOperator implements Operator {
  private static final Logger logger = LoggerFactory.getLogger(DataBinningOperator.class);

  /**
   * The parameter sets are applied in order, each to the dataset produced by the one before, so
   * later sets see the columns that earlier sets already rewrote.
   */
  static <T> Dataset<T> applyBinnings(Dataset<T> data, BinningParams... dataBinnings) {
    // quick fail if we don't need to do the work anyway
    if (data.count() == 0 || dataBinnings.length == 0) {
      logger.info("Detail parameter of DataBinning is empty or Dataset is empty");
      return data;
    }

    // recordFields starts as an array of nulls the size of the original schema and is passed to
    // ColumnUtils.mergeFields with every selection.
    StructField[] recordFields = new StructField[data.schema().fields().length];
    for (BinningParams dataBinning : dataBinnings) {
      if (dataBinning == null) {
        continue;
      }
      StructField[] fields = ColumnUtils.selectFields(data, dataBinning.getAttributeSelector(),
          dataBinning.isInvertSelection(), dataBinning.getAttribute(),
          dataBinning.getRegularExpression(), dataBinning.getValueType());
      // A parameter set whose selection comes back null leaves the dataset as it is.
      if (fields != null) {
        data = applyBinningToFields(data, dataBinning, ColumnUtils.mergeFields(recordFields, fields));
      }
    }
    return data;
  }


  /**
   * Only the first element's method picks the builder, while each element still stores its own
   * method as its binning type. The first two method names share basicDiscretize because both need
   * only a bin count. A null or empty string, or an unknown method, returns the data unchanged.
   */
  static <T> Dataset<T> discretizeByMethod(Dataset<T> data, String json) {
    if (json == null || "".equals(json)) {
      return data;
    }
    JSONArray array = JSON.parseArray(json);
    JSONObject object = array.getJSONObject(0);
    if ("大小离散化".equals(object.getString("method")) ||
        "频率离散化".equals(object.getString("method"))) {
      return basicDiscretize(data, array);
    }
    if ("分级离散化".equals(object.getString("method"))) {
      return binDiscretize(data, array);
    }
    if ("自定义离散化".equals(object.getString("method"))) {
      return userDefineDiscretize(data, array);
    }
    return data;
  }

  /**
   * Each JSON object gives selector, which says how columns are picked, and selectorValue, which
   * goes into attribute, regularExpression or valueType to match that selector. A non-empty
   * methodValue must parse as an int, or parseInt throws NumberFormatException.
   */
  @InsightComponent(name = "基本离散化", type = "com.datastax.insight.dataprprocess.basicDiscretize",
      description = "数据离散化", order = 500901)
  public static <T> Dataset<T> basicDiscretize(@InsightComponentArg(externalInput = true,
      name = "data", description = "待分箱的数据集") Dataset<T> data, @InsightComponentArg(
      name = "参数", description = "数据离散的json参数") JSONArray array) {
    if (array.isEmpty()) {
      return data;
    }
    BinningParams[] dataBinnings = new BinningParams[array.size()];
    int sign = 0;
    for (int i = 0; i < array.size(); i++) {
      JSONObject object = array.getJSONObject(i);
      BinningParams.BinningParamsBuilder builder = new BinningParams.BinningParamsBuilder();
      builder.attributeSelector(object.getString("selector"));
      if ("Attribute Name".equals(object.getString("selector"))) {
        builder.attribute(object.getString("selectorValue"));
      }
      if ("Regular Expression".equals(object.getString("selector"))) {
        builder.regularExpression(object.getString("selectorValue"));
      }
      if ("Value Type".equals(object.getString("selector"))) {
        builder.valueType(object.getString("selectorValue"));
      }
      builder.binningType(object.getString("method"));
      if (!Strings.isNullOrEmpty(object.getString("methodValue"))) {
        builder.binSize(Integer.parseInt(object.getString("methodValue")));
      }
      dataBinnings[sign++] = builder.build();
    }
    return applyBinnings(data, dataBinnings);
  }

  /**
   * This builds the same fields as basicDiscretize and reads methodValue through toString, so a
   * numeric JSON value is accepted as well. When selectMethodValue is the string "true", the
   * optional minValue and maxValue in optionValue are stored for gradeBinning to narrow the range.
   */
  @InsightComponent(name = "分级离散化", type = "com.datastax.insight.dataprprocess.binDiscretize",
      description = "数据离散化", order = 500902)
  public static <T> Dataset<T> binDiscretize(@InsightComponentArg(externalInput = true,
      name = "data", description = "待分箱的数据集") Dataset<T> data, @InsightComponentArg(
      name = "参数", description = "数据离散的json参数") JSONArray array) {
    if (array.isEmpty()) {
      return data;
    }
    BinningParams[] dataBinnings = new BinningParams[array.size()];
    int sign = 0;
    for (int i = 0; i < array.size(); i++) {
      JSONObject object = array.getJSONObject(i);
      BinningParams.BinningParamsBuilder builder = new BinningParams.BinningParamsBuilder();
      builder.attributeSelector(object.getString("selector"));
      if ("Attribute Name".equals(object.getString("selector"))) {
        builder.attribute(object.getString("selectorValue"));
      }
      if ("Regular Expression".equals(object.getString("selector"))) {
        builder.regularExpression(object.getString("selectorValue"));
      }
      if ("Value Type".equals(object.getString("selector"))) {
        builder.valueType(object.getString("selectorValue"));
      }
      builder.binningType(object.getString("method"));
      if (!Strings.isNullOrEmpty(object.get("methodValue").toString())) {
        builder.binSize(Integer.parseInt(object.get("methodValue").toString()));
      }
      if ("true".equals(object.getString("selectMethodValue"))) {
        builder.defineBoundaries(true);
        JSONObject temp = object.getJSONObject("optionValue");
        if (!Strings.isNullOrEmpty(temp.getString("minValue"))) {
          builder.minValue(Double.parseDouble(temp.getString("minValue")));
        }
        if (!Strings.isNullOrEmpty(temp.getString("maxValue"))) {
          builder.maxValue(Double.parseDouble(temp.getString("maxValue")));
        }
      }
      dataBinnings[sign++] = builder.build();
    }
    return applyBinnings(data, dataBinnings);
  }

  /**
   * optionValue is an array of className/upperLimit objects, and their order is kept in two
   * parallel arrays passed to withDiscretization. customBinning later uses the upper limits as
   * splits and the names as labels.
   */
  @InsightComponent(name = "自定义离散化", type = "com.datastax.insight.dataprprocess" +
      ".userDefineDiscretize", description = "数据离散化", order = 500903)
  public static <T> Dataset<T> userDefineDiscretize(@InsightComponentArg(externalInput = true,
      name = "data", description = "待分箱的数据集") Dataset<T> data, @InsightComponentArg(
      name = "参数", description = "数据离散的json参数") JSONArray array) {
    if (array.isEmpty()) {
      return data;
    }
    BinningParams[] dataBinnings = new BinningParams[array.size()];
    int sign = 0;
    for (int i = 0; i < array.size(); i++) {
      JSONObject object = array.getJSONObject(i);
      BinningParams.BinningParamsBuilder builder = new BinningParams.BinningParamsBuilder();
      builder.attributeSelector(object.getString("selector"));
      if ("Attribute Name".equals(object.getString("selector"))) {
        builder.attribute(object.getString("selectorValue"));
      }
      if ("Regular Expression".equals(object.getString("selector"))) {
        builder.regularExpression(object.getString("selectorValue"));
      }
      if ("Value Type".equals(object.getString("selector"))) {
        builder.valueType(object.getString("selectorValue"));
      }
      builder.binningType(object.getString("method"));
      JSONArray temp = object.getJSONArray("optionValue");
      String[] classNames = new String[temp.size()];
      String[] upperLimits = new String[temp.size()];
      int position = 0;
      for (int j = 0; j < temp.size(); j++) {
        JSONObject param = temp.getJSONObject(j);
        classNames[position] = param.getString("className");
        upperLimits[position++] = param.getString("upperLimit");
      }
      builder.withDiscretization(classNames, upperLimits);
      dataBinnings[sign++] = builder.build();
    }
    return applyBinnings(data, dataBinnings);
  }

  /**
   * Only fields that ColumnUtils.isNumericField accepts are binned, and the other fields pass
   * through. An invalid binSize returns the data before any field is changed.
   */
  private static <T> Dataset<T> applyBinningToFields(Dataset<T> data, BinningParams dataBinning,
      StructField[] fields) {
    if (fields == null) {
      logger.info("没有属性被选中，返回原数据集");
      return data;
    }
    if (dataBinning.getBinningType() == null || "".equals(dataBinning.getBinningType())) {
      logger.info("数据离散类型为空，返回原数据集");
      return data;
    }
    if ("大小离散化".equals(dataBinning.getBinningType())) {
      // data.count() includes rows with nulls, so with 100 rows a binSize of 100 or more is
      // rejected.
      if (dataBinning.getBinSize() < 1 || dataBinning.getBinSize() >= data.count()) {
        logger.info("大小离散化的binSize小于1或者大于数据集的行数，返回原数据");
        return data;
      }
      for (StructField field : fields) {
        if (ColumnUtils.isNumericField(field)) {
          data = sizeBinning(data, field, dataBinning);
        }
      }
    }
    if ("分级离散化".equals(dataBinning.getBinningType())) {
      if (dataBinning.getBinSize() < 1) {
        logger.info("分级离散化的binSize小于1，返回原数据");
        return data;
      }
      for (StructField field : fields) {
        if (ColumnUtils.isNumericField(field)) {
          data = gradeBinning(data, field, dataBinning);
        }
      }
    }
    if ("频率离散化".equals(dataBinning.getBinningType())) {
      if (dataBinning.getBinSize() < 1 || dataBinning.getBinSize() >= data.count()) {
        logger.info("频率离散化的binSize小于1或者大于数据集的行数,返回原数据集");
        return data;
      }
      for (StructField field : fields) {
        if (ColumnUtils.isNumericField(field)) {
          data = frequencyBinning(data, field, dataBinning);
        }
      }
    }
    if ("自定义离散化".equals(dataBinning.getBinningType())) {
      for (StructField field : fields) {
        if (ColumnUtils.isNumericField(field)) {
          data = customBinning(data, field, dataBinning);
        }
      }
    }
    if ("最小熵离散化".equals(dataBinning.getBinningType())) {
      for (StructField field : fields) {
        if (ColumnUtils.isNumericField(field)) {
          data = minEntropyBinning(data, field);
        }
      }
    }
    return data;
  }

  /**
   * This is equal-count binning over the sorted non-null values, with duplicates counted. The
   * first bin takes the remainder and each later bin takes binSize values. Splits are midpoints
   * rounded to three decimals and are moved so that no run of equal values is cut.
   */
  private static <T> Dataset<T> sizeBinning(Dataset<T> data, StructField field,
      BinningParams dataBinning) {
    int binSize = dataBinning.getBinSize();
    // The whole sorted column is collected to the driver. An ascending sort puts nulls first,
    // which extractColumnValues depends on.
    Row[] rows = (Row[]) data.sort(field.name()).
        select(field.name()).collect();
    double[] columnData = extractColumnValues(rows);
    if (columnData == null) {
      logger.info(field.name() + "列全部为空，返回原数据集");
      return data;
    }

    DecimalFormat format = new DecimalFormat("#.000");
    int mod = columnData.length % binSize;
    // Room for -Infinity, one split per bin and +Infinity. Example: 10 non-null values, binSize 3
    // gives mod 1 and size 10/3 + 1 + 2 = 6.
    int size = columnData.length / binSize + (mod == 0 ? 0 : 1) + 2;
    // position is the last index of the first bin. For example, values 1..10 with binSize 3 give
    // mod 1 and position 0, so the splits are -Inf, 1.5, 4.5, 7.5, +Inf and the bins are {1},
    // {2,3,4}, {5,6,7}, {8,9,10}.
    int position = mod == 0 ? binSize - 1 : mod - 1;
    // This is the position of the previous boundary, or -1 before the first one. Walking back
    // stops here.
    int preposition = -1;
    int i = 0;
    int point = 0;
    double[] doubles = new double[size];
    doubles[point] = Double.NEGATIVE_INFINITY;
    // skip the leading run of equal values
    for (; i < columnData.length - 1 && columnData[i] == columnData[i + 1]; i++) {
    }
    // When the leading run of equal values reaches past the first bin, the first split goes just
    // after the run, unless the run is the whole column. The next boundary is then realigned to
    // the binSize grid that follows it.
    if (i > position && i < columnData.length - 1) {
      doubles[++point] = Double
          .parseDouble(format.format((columnData[i] + columnData[i + 1]) / 2));
      position = i + binSize - (i + 1 - mod) % binSize;
    }
    while (position < columnData.length - 1) {
      i = position;
      // When the split would cut a run of equal values, i walks back to just before the run. For
      // example, [1,2,2,3] with binSize 2 has position 1, and c[1]==c[2] moves i to 0, so the
      // split is 1.5 and the bins are {1} and {2,2,3}.
      while (columnData[i] == columnData[position + 1]) {
        if (--i == preposition) {
          break;
        }
      }
      // Reaching the previous boundary means the whole bin equals the next value, so this boundary
      // is dropped and the bin merges forward.
      if (i == preposition) {
        preposition = position;
        position += binSize;
        continue;
      }
      double temp = Double.parseDouble(format.format((columnData[i] + columnData[i + 1]) / 2));
      // Rounding can make two midpoints equal, and Bucketizer needs strictly increasing splits.
      if (temp != doubles[point]) {
        doubles[++point] = temp;
      }
      preposition = position;
      position += binSize;
    }
    // No finite split was found, so the column holds a single distinct value.
    if (point == 0) {
      logger.info("数据集的" + field.name() + "列全部相同，返回原数据集");
      return data;
    }
    // Dropped boundaries leave unused slots, and truncation removes them.
    doubles[++point] = Double.POSITIVE_INFINITY;
    doubles = truncateBoundaries(doubles, point);
    return bucketize(data, doubles, field);
  }

  /**
   * Equal-width binning between the column minimum and maximum. For example, min 0, max 10 and
   * binSize 2 give splits -Inf, 0, 5, 10, +Inf, so 3 maps to 1, 5 maps to 2, 10 maps to 3 and
   * values below 0 map to 0.
   */
  private static <T> Dataset<T> gradeBinning(Dataset<T> data, StructField field,
      BinningParams dataBinning) {
    Row[] rows = (Row[]) data.select(functions.min(field.name()), functions.max(field.name())).collect();
    // min and max are both null only when the column has no non-null value.
    if (rows[0].get(0) == null && rows[0].get(1) == null) {
      logger.info(field.name() + "列的最大值最小值都为空，表示该列为空列，返回原数据集");
      return data;
    }
    double min = Double.parseDouble(rows[0].get(0).toString());
    double max = Double.parseDouble(rows[0].get(1).toString());
    // With a single split at min, every non-null value lands in bucket 1.
    if (min == max) {
      logger.info(field.name() + "列最大值和最小值相等，返回一个bucket");
      double[] temp = {Double.NEGATIVE_INFINITY, min, Double.POSITIVE_INFINITY};
      return bucketize(data, temp, field);
    }
    // User bounds are first checked against the data range and then only narrow it. Values outside
    // the narrowed range fall into the two outer buckets.
    if (dataBinning.isDefineBoundaries()) {
      if (dataBinning.getMinValue() >= dataBinning.getMaxValue()) {
        logger.info("分级离散化用户自定的边界的最小值大于或等于最大值，边界应在[" + min + ", " + max + "]范围内，返回原数据集");
        return data;
      }
      if (dataBinning.getMaxValue() < min) {
        logger.info("分级离散化用户自定的边界的最大值小于数据集最小值，边界应在[" + min + ", " + max + "]范围内，返回原数据集");
        return data;
      }
      if (dataBinning.getMinValue() > max) {
        logger.info("分级离散化用户自定的边界的最小值大于数据集最大值，边界应在[" + min + ", " + max + "]范围内，返回原数据集");
        return data;
      }
      if (dataBinning.getMinValue() > min) {
        min = dataBinning.getMinValue();
      }
      if (dataBinning.getMaxValue() < max) {
        max = dataBinning.getMaxValue();
      }
    }
    int positon = 0;
    // The array holds -Inf, min, binSize-1 inner splits, max and +Inf, which is binSize+3 entries.
    double[] doubles = new double[dataBinning.getBinSize() + 3];
    doubles[positon] = Double.NEGATIVE_INFINITY;
    doubles[++positon] = min;
    if (dataBinning.getBinSize() != 1) {
      double interval = (max - min) / dataBinning.getBinSize();
      for (int i = 1; i < dataBinning.getBinSize(); i++) {
        doubles[++positon] = min + i * interval;
      }
    }
    doubles[++positon] = max;
    doubles[++positon] = Double.POSITIVE_INFINITY;
    return bucketize(data, doubles, field);
  }

  /**
   * Bins are cut by distinct values, not by rows. For example, 10 distinct values with binSize 3
   * give bins of 3, 4 and 3 distinct values, split at the midpoints of c[2]/c[3] and c[6]/c[7].
   */
  private static <T> Dataset<T> frequencyBinning(Dataset<T> data, StructField field,
      BinningParams dataBinning) {
    Row[] rows = (Row[]) data.dropDuplicates(field.name()).
        sort(field.name()).select(field.name()).collect();
    double[] columnData = extractColumnValues(rows);
    if (columnData == null) {
      logger.info(field.name() + "列全部为空，返回原数据集");
      return data;
    }
    if (dataBinning.getBinSize() >= columnData.length) {
      logger.info("频率离散化的binSize大于或等于" + field.name() + "列去重和去空之后的长度,"
          + "返回该列内容为0.0");
      // One split above the maximum puts every non-null value into bucket 0.
      double[] temp = {Double.NEGATIVE_INFINITY, columnData[columnData.length - 1] + 1,
          Double.POSITIVE_INFINITY};
      return bucketize(data, temp, field);
    }
    // position is the index of the first value of the second bin.
    int position = columnData.length / dataBinning.getBinSize();
    int interval = position;
    int mod = columnData.length % dataBinning.getBinSize();
    double[] doubles = new double[dataBinning.getBinSize() + 2];
    int i = 0, j = 1;
    doubles[i] = Double.NEGATIVE_INFINITY;
    while (true) {
      // The first pass keeps the initial position. Later passes add interval, plus one while
      // remainder values are left over.
      if (j++ != 1) {
        if (mod != 0) {
          position += interval + 1;
          mod--;
        } else {
          position += interval;
        }
      }
      // Once position passes the end, +Inf closes the last bin, and the array, sized for
      // binSize+2, is cut to the splits actually written.
      if (position >= columnData.length) {
        doubles[++i] = Double.POSITIVE_INFINITY;
        doubles = truncateBoundaries(doubles, i);
        return bucketize(data, doubles, field);
      }
      // Unlike sizeBinning, these midpoints are not rounded.
      doubles[++i] = (columnData[position] + columnData[position - 1]) / 2;
    }
  }

  /**
   * Both arrays must be present. The upper limits are used directly as Bucketizer splits, so they
   * must already be strictly increasing.
   */
  private static <T> Dataset<T> customBinning(Dataset<T> data, StructField field,
      BinningParams dataBinning) {
    if (dataBinning.getUpperLimits() == null || dataBinning.getClassNames() == null) {
      logger.info("用户自定离散化参数为空，返回原数据集");
      return data;
    }
    return bucketizeWithLabels(data, dataBinning.getUpperLimits(), field,
        dataBinning.getClassNames());
  }

  /**
   * The input is returned unchanged.
   */
  private static <T> Dataset<T> minEntropyBinning(Dataset<T> data, StructField field) {
    return data;
  }

  /**
   * Nulls must come first in rows, because only the leading nulls are counted to size the array.
   * The method returns null when every value is null. Values are parsed through toString, so any
   * numeric column type works.
   */
  private static double[] extractColumnValues(Row[] rows) {
    int i = 0;
    while (i < rows.length && rows[i].get(0) == null) {
      i++;
    }
    if (rows.length == i) {
      return null;
    }
    int j = 0;
    double[] doubles = new double[rows.length - i];
    for (i = 0; i < rows.length; i++) {
      if (rows[i].get(0) != null) {
        doubles[j++] = Double.parseDouble(rows[i].get(0).toString());
      }
    }
    return doubles;
  }

  /**
   * Keeps entries 0 through realLength, which includes the +Inf written at that index.
   */
  private static double[] truncateBoundaries(double[] doubles, int realLength) {
    double[] result = new double[realLength + 1];
    System.arraycopy(doubles, 0, result, 0, realLength + 1);
    return result;
  }

  /**
   * Bucketizer writes a double bucket index to a temporary column, which then replaces the
   * original column under the same name. The unchecked cast is needed because transform returns
   * Dataset<Row>.
   */
  private static <T> Dataset<T> bucketize(Dataset<T> data, double[] doubles, StructField field) {
    if (isUnboundedRange(doubles)) {
      logger.info("bucketizer范围为[-Infinity, Infinity]");
      return data;
    }
    String bucketedName = "bucketed-" + field.name();
    Bucketizer bucketizer = new Bucketizer()
        .setInputCol(field.name())
        .setOutputCol(bucketedName)
        .setSplits(doubles);
    return (Dataset<T>) bucketizer.transform(data).withColumn(field.name(), functions.col(bucketedName)).
        drop(bucketedName);
  }

  /**
   * Bucket k lies between splits k and k+1. For example, splits -Inf, 10, 20, +Inf with names a,
   * b, c, d map 15 to bucket 1 and label it "c", so the first name is never used. The column ends
   * up holding strings.
   */
  private static <T> Dataset<T> bucketizeWithLabels(Dataset<T> data, double[] doubles,
      StructField field, String[] strings) {
    if (isUnboundedRange(doubles)) {
      logger.info("bucketizer范围为[-Infinity, Infinity]");
      return data;
    }
    data = bucketize(data, doubles, field);
    String id = "auto_increasing_id";
    String joinColumn = "join_column_for_type_change";
    SparkSession session = SparkContextBuilder.getSession();
    // monotonically_increasing_id gives unique ids, but they are not consecutive, so the ids are
    // collected alongside the bucket values rather than recomputed.
    Dataset<Row> withId = data.withColumn(id, functions.monotonically_increasing_id());
    Row[] temp = (Row[]) withId.select(field.name(), id).collect();
    // map each bucket index to its class name, then join back by row id
    List<Row> result = new ArrayList<>(temp.length);
    for (int i = 0; i < temp.length; i++) {
      // The label of bucket index k is strings[k + 1].
      int position = (int) Double.parseDouble(temp[i].get(0).toString()) + 1;
      result.add(RowFactory.create(temp[i].getLong(1), strings[position]));
    }
    StructType type = DataTypes.createStructType(new StructField[]{
        DataTypes.createStructField(id, DataTypes.LongType, true),
        DataTypes.createStructField(joinColumn, DataTypes.StringType, true)
    });
    Dataset data1 = session.createDataFrame(result, type);
    // The label rows carry the same generated id as the rows they were collected from.
    return (Dataset<T>) withId.join(data1, id).
        withColumn(field.name(), functions.col(joinColumn)).drop(id, joinColumn);
  }

  /**
   * This is true when no finite split lies between -Inf and +Inf, as when the only splits are
   * those two. The array must have at least two entries.
   */
  private static boolean isUnboundedRange(double[] doubles) {
    return doubles[0] == Double.NEGATIVE_INFINITY && doubles[1] == Double.POSITIVE_INFINITY;
  }
}
