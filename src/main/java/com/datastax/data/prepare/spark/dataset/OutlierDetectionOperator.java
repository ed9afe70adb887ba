/*
 * Three Spark pipeline components flag outliers in a dataset: by the top n average k-neighbour
 * distances, by the share of points within a distance, or by LOF over a range of k. Each one
 * checks its parameters and splits the semicolon-separated column list. It then resolves that list
 * against the schema with OutlierDetector.resolveColumns and hands the DataFrame to the matching
 * OutlierDetector method. Each returns the input unchanged when no columns resolve or when the
 * dataset has 10000 or more rows. passThrough also returns its input unchanged, ignoring its other
 * arguments.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.data.prepare.util.CodedException;
import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.spec.Operator;

import org.apache.spark.sql.Dataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutlierDetectionOperator implements Operator {
    private static final Logger logger = LoggerFactory.getLogger(OutlierDetectionOperator.class);

    @InsightComponent(name = "离群点检测(距离)", type = "com.datastax.insight.dataprprocess.detectOutlier.distance", description = "通过第k邻近距离判断数据点，取k邻近距离的所有点的平均距离的前n个点作为离群点")
    public static <T> Dataset<T> distanceOutlier(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                                 @InsightComponentArg(name = "列名", description = "选择离群点的列名，用分号隔开") String columns,
                                                 @InsightComponentArg(name = "近邻", description = "通过设置近邻点的数量来得到k邻近距离") int neighbors,
                                                 @InsightComponentArg(name = "离群点数量", description = "设置离群点数量, 取距离前n个点") int outliers,
                                                 @InsightComponentArg(name = "距离方法", defaultValue = "欧式距离", items = "欧式距离;平方距离;余弦距离;反余弦距离", description = "距离计算方法") String type) {
        // Unlike the string indexer, a null dataset here throws instead of returning null.
        if (data == null) {
            throw new CodedException("densities离群点检测--数据集为空");
        }
        if (neighbors <= 0) {
            throw new CodedException("densities离群点检测--距离某点的第k点距离的k小于或者等于0");
        }
        if (outliers <= 0) {
            throw new CodedException("distances的离群点检测--离群点数量n小于或者等于0");
        }
        if (columns == null || columns.length() == 0) {
            throw new CodedException("distances的离群点检测--选择的列名为空");
        }

        String[] cols = columns.split(";");
        String[] result = OutlierDetector.resolveColumns(data.schema(), cols);
        // Column resolution happens before counting rows, so an empty selection returns without
        // running a Spark count job.
        if (result.length == 0) {
            logger.info("distances的离群点检测--选中的列中没有可用于离群点计算, 返回原数据集");
            return data;
        }

        // The limit is inclusive: a dataset of exactly 10000 rows is returned unchanged, while
        // 9999 rows go on to detection.
        if (data.count() >= 10000) {
            logger.info("数据集大于10000行，暂时不支持于离群点检测，返回原数据集");
            return data;
        }

        // Detection runs on the untyped DataFrame, and the result is cast back to Dataset<T>
        // unchecked, so its rows are Row objects whatever T was.
        return (Dataset<T>) OutlierDetector.detectTopNOutliers(data.toDF(), result, neighbors, outliers, type);
    }

    @InsightComponent(name = "离群点检测(密度)", type = "com.datastax.insight.dataprprocess.detectOutlier.densities", description = "通过某一点在距离d范围内的点和所有点的比例得出点的密度, 再和设置的概率相比得出离群点")
    public static <T> Dataset<T> densitiesOutlier(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                                  @InsightComponentArg(name = "列名", description = "选择离群点的列名，用分号隔开") String columns,
                                                  @InsightComponentArg(name = "距离", description = "距离") double distance,
                                                  @InsightComponentArg(name = "比例", description = "小于该比例的点将设为离群点") double proportion,
                                                  @InsightComponentArg(name = "距离方法", defaultValue = "欧式距离", items = "欧式距离;平方距离;余弦距离;反余弦距离", description = "距离计算方法") String type) {
        if (data == null) {
            throw new CodedException("densities离群点检测--数据集为空");
        }
        if (distance <= 0) {
            throw new CodedException("densities离群点检测--distance值小于等于0");
        }
        // The proportion must lie strictly between 0 and 1, so 0.05 is accepted while 0 and 1.0
        // are both rejected.
        if (proportion <= 0 || proportion >= 1) {
            throw new CodedException("densities离群点检测--proportion值为空");
        }
        if (columns == null || columns.length() == 0) {
            throw new CodedException("densities离群点检测--选择的列名为空");
        }

        String[] cols = columns.split(";");
        String[] result = OutlierDetector.resolveColumns(data.schema(), cols);
        if (result.length == 0) {
            logger.info("densities离群点检测--选中的列中没有可用于离群点计算, 返回原数据集");
            return data;
        }

        if (data.count() >= 10000) {
            logger.info("数据集大于10000行，暂时不支持于离群点检测，返回原数据集");
            return data;
        }

        // The distance and proportion are passed through as given, with only the range checks
        // above applied.
        return (Dataset<T>) OutlierDetector.detectDistanceOutliers(data.toDF(), result, distance, proportion, type);
    }

    @InsightComponent(name = "离群点检测(LOF)", type = "com.datastax.insight.dataprprocess.detectOutlier.lof", description = "通过LOF判断离群点")
    public static <T> Dataset<T> LOFOutlier(@InsightComponentArg(name = "数据集", description = "数据集", externalInput = true) Dataset<T> data,
                                            @InsightComponentArg(name = "列名", description = "选择离群点的列名，用分号隔开") String columns,
                                            @InsightComponentArg(name = "下限", description = "第k邻近点的k的下限") int lower,
                                            @InsightComponentArg(name = "上限", description = "第k邻近点的k的上限") int upper,
                                            @InsightComponentArg(name = "距离方法", defaultValue = "欧式距离", items = "欧式距离;平方距离;余弦距离;反余弦距离", description = "距离计算方法") String type) {
        if (data == null) {
            throw new CodedException("LOF离群点检测--数据集为空");
        }
        // Both bounds must be positive, but their order is not checked yet, because a reversed
        // pair is swapped below.
        if (lower <= 0 || upper <= 0) {
            throw new CodedException("LOF离群点检测--上限或者下限小于或等于0");
        }
        if (columns == null || columns.length() == 0) {
            throw new CodedException("LOF离群点检测--选择的列名为空");
        }

        String[] cols = columns.split(";");
        String[] result = OutlierDetector.resolveColumns(data.schema(), cols);
        if (result.length == 0) {
            logger.info("LOF离群点检测--选中的列中没有可用于离群点计算, 返回原数据集");
            return data;
        }

        // Swapping lets callers give the bounds in either order, so lower 20 and upper 5 become
        // the range 5 to 20.
        if (upper < lower) {
            int temp = upper;
            upper = lower;
            lower = temp;
        }
        long count = data.count();
        // Only the lower bound makes the call fail, for example 3 rows with a lower bound of 5
        // throws.
        if (count < lower) {
            throw new CodedException("LOF离群点检测--下限大于数据集的行数");
        }
        // the upper k bound cannot exceed the number of rows
        if (count < upper) {
            // For example, 8 rows with the range 5 to 20 is narrowed to 5 to 8, so upper never
            // exceeds the row count.
            upper = (int) count;
        }

        // The size limit is checked after the bound checks, so 12000 rows with a lower bound of
        // 15000 throws rather than returning the data unchanged.
        if (data.count() >= 10000) {
            logger.info("数据集大于10000行，暂时不支持于离群点检测，返回原数据集");
            return data;
        }

        return (Dataset<T>) OutlierDetector.detectLofOutliers(data.toDF(), result, lower, upper, type);
    }

    /**
     * The dataset comes back untouched, and the column list and the two counts are not read.
     */
    protected static <T> Dataset<T> passThrough(Dataset<T> data, String columns, int neighbors, int classOutliers) {
        return data;
    }
}
