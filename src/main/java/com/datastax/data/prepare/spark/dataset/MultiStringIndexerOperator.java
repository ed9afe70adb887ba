/*
 * Runs Spark's StringIndexer over several columns, pairing each semicolon-separated input name
 * with the output name at the same position. Existing column names are gathered into a map first.
 * Each input is fitted and transformed on the result of the previous step, so the indexes
 * accumulate in one DataFrame. Each new output name is added to the map, so a later pair cannot
 * reuse it, and a later input may refer to it.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.data.prepare.util.ColumnUtils;
import com.datastax.data.prepare.util.CodedException;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.Operator;

import java.util.HashMap;
import java.util.Map;

import org.apache.spark.ml.feature.StringIndexer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.types.DataTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiStringIndexerOperator implements Operator {
    private static final Logger logger = LoggerFactory.getLogger(MultiStringIndexerOperator.class);

    @InsightComponent(name = "StringIndexer", description = "将字符串转换成索引，和标签数值化转换相同，支持多列转换")
    public static <T> Dataset<T> multiStringIndexer(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> dataset,
                                                    @InsightComponentArg(name = "列名", description = "需要转换的列名，多个列名用分号隔开") String column,
                                                    @InsightComponentArg(name = "转换后的列名", description = "转换生成的索引列的列名，不能与现有列名重复") String indexerColumnName) {
        // A null dataset gives back null, while a blank column list throws.
        if (dataset == null) {
            logger.info("数据集为空");
            return null;
        }

        if (column == null || column.length() == 0) {
            throw new NullPointerException("StringIndexer组件的参数为空");
        }

        Map<String, Object[]> map = new HashMap<>();
        ColumnUtils.indexColumns(dataset.schema().fields(), map);

        // String.split drops trailing empty pieces, so "a;b;" yields two names, but "a; ;c" yields
        // three, with a blank middle one.
        String[] columns = column.split(";");
        String[] results = indexerColumnName.split(";");

        // The counts must match after splitting, so "a;b" with "x" fails before any column is
        // indexed.
        if (columns.length != results.length) {
            throw new CodedException("StringIdexer组件的列名和转换后的列名的数量不等");
        }

        Dataset<Row> data = dataset.toDF();
        for (int i = 0; i < columns.length; i++) {
            String inputCol = columns[i].trim();
            String outputCol = results[i].trim();

            // A skipped input is checked before its output name, so the paired output name is
            // never validated.
            if (inputCol.length() == 0) {
                logger.info("列名参数的第" + (i + 1) + "个参数去掉前后空格后为空，跳过");
                continue;
            }

            // An input name not in the map is logged and skipped rather than failing the whole
            // call.
            if (!map.containsKey(inputCol)) {
                logger.info("数据集中找不到" + inputCol + "列，跳过");
                continue;
            }

            if (outputCol.length() == 0) {
                throw new CodedException("转换后的列名参数的第" + (i + 1) + "个参数去掉前后空格后为空");
            }

            if (map.containsKey(outputCol)) {
                throw new CodedException("转换后生成的列名" + outputCol + "和现有列名冲突");
            }

            data = new StringIndexer()
                    .setInputCol(inputCol)
                    .setOutputCol(outputCol)
                    .fit(data)
                    .transform(data);
            // Registering the output stops a later pair from producing the same name, for example
            // "a;b" with "x;x" throws on the second "x".
            map.put(outputCol, new Object[]{map.size() + 1, DataTypes.IntegerType});
        }

        return (Dataset<T>) data;
    }
}
