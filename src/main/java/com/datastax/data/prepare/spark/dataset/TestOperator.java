/*
 * Pipeline components that pass a Spark Dataset through while producing a side effect: printing a
 * message to standard output, or writing the rows to storage with a chosen save mode, format and
 * header flag. The print and single-path write return the same Dataset reference so later steps
 * can keep using it, while the grouped writer returns nothing.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.Operator;

import org.apache.spark.sql.Dataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestOperator implements Operator {
    private static Logger logger = LoggerFactory.getLogger(TestOperator.class);

    /**
     * Prints only the message, not any rows, so no Spark job runs; the input Dataset is returned
     * untouched.
     */
    @InsightComponent(name = "println", description = "测试")
    public static <T> Dataset<T> println(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                @InsightComponentArg(name = "message", description = "message") String msg) {
        System.out.println(msg);
        return data;
    }

    /**
     * Runs a Spark write job over the whole Dataset and then returns the input reference, so
     * downstream steps recompute it from its lineage unless it was cached earlier; the header
     * option only matters to formats that read it, such as csv.
     */
    @InsightComponent(name = "write_dataset", description = "主要用于写文件")
    public static <T> Dataset<T> writeMidData(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                              @InsightComponentArg(name = "模式", description = "写入文件模式", defaultValue = "Overwrite", items = "Overwrite;Append;ErrorIfExists;Ignore") String mode,
                                              @InsightComponentArg(name = "格式", description = "格式", defaultValue = "csv", items = "csv;text;parquet;orc;json") String format,
                                              @InsightComponentArg(name = "是否包含文件头", description = "是否包含文件头") boolean isHeader,
                                              @InsightComponentArg(name = "路径", description = "路径") String path) {
        data.write().mode(mode).option("header", isHeader).format(format).save(path);
        return data;
    }

    @InsightComponent(name = "group_write_data", description = "通过group列写多个文件")
    public static <T> void writeDataByGroupCol(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                               @InsightComponentArg(name = "列名", description = "列名") String columns,
                                               @InsightComponentArg(name = "模式", description = "写入文件模式", defaultValue = "Overwrite", items = "Overwrite;Append;ErrorIfExists;Ignore") String mode,
                                               @InsightComponentArg(name = "格式", description = "格式", defaultValue = "csv", items = "csv;text;parquet;orc;json") String format,
                                               @InsightComponentArg(name = "是否包含文件头", description = "是否包含文件头") boolean isHeader,
                                               @InsightComponentArg(name = "路径前缀", description = "路径前缀") String path,
                                               @InsightComponentArg(name = "type", description = "type") int type
    ) {
        // The column list is split on semicolons, so "region;kind" yields directories like
        // path/region=north/kind=a, one per distinct value pair; repartition(8) shuffles first, so
        // at most eight tasks write files into each directory.
        data.repartition(8).write().partitionBy(columns.split(";"))
                .mode(mode).option("header", isHeader).format(format)
                .save(path);
    }

}
