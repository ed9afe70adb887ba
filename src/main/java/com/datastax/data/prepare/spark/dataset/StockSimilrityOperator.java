/*
 * Two Spark operators compute similarity between accounts: one from trading records and one from
 * profile fields such as phone, address and opening details. The dynamic operator validates its
 * scalar settings, maps the method name to an integer code and hands everything, with a temp path
 * and a parsed batch size, to TradeSimilarity.computeTradeSimilarityCheckpointed. The static
 * operator registers a two-sequence UDF on the shared session before it calls
 * TradeSimilarity.computeAccountSimilarity. Both take their session from SparkContextBuilder and
 * return the delegate's DataFrame through an unchecked cast to Dataset<T>.
 */
package com.datastax.data.prepare.spark.dataset;

import com.datastax.insight.annonation.InsightComponent;
import com.datastax.insight.annonation.InsightComponentArg;
import com.datastax.insight.core.driver.SparkContextBuilder;
import com.datastax.insight.spec.Operator;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.api.java.UDF2;
import org.apache.spark.sql.types.DataTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.Seq;

/**
 * Operators that compute account similarity from trading records (dynamic) or from account profile
 * fields (static).
 */
public class StockSimilrityOperator implements Operator {
    private static Logger logger = LoggerFactory.getLogger(StockSimilrityOperator.class);


    /**
     * The account, security, date and direction column names are passed on without checks here;
     * only the method, bounds, market settings and path are validated.
     */
    @InsightComponent(name = "动态相似度(stock)", description = "相似度计算(stock)")
    public static <T> Dataset<T> computeSim(@InsightComponentArg(externalInput = true, name = "数据集", description = "数据集") Dataset<Row> data,
                                            @InsightComponentArg(name = "股东帐号列", description = "股东帐号") String shrAcctColumn,
                                            @InsightComponentArg(name = "股票列", description = "股票列") String secCodeColumn,
                                            @InsightComponentArg(name = "日期列", description = "日期列") String tradDateColumn,
                                            @InsightComponentArg(name = "交易方向列", description = "交易方向列") String tradDircColumn,
                                            @InsightComponentArg(name = "是否同向交易", description = "是否同向交易",
                                                    defaultValue = "true", items = "true;false") boolean limitTradeDirection,
                                            @InsightComponentArg(name = "相似度方法", description = "相似度方法",
                                                    defaultValue = "maximum_best_match", items = "maximum_best_match;average_best_match") String setSimMethodString,
                                            @InsightComponentArg(name = "最小有效相似度", description = "用于过滤掉两股东账户之间相似度小于该值的数据，0到100之间") double minSimFlt,
                                            @InsightComponentArg(name = "最小天数阈值", description = "用于计算相似度的最小天数阈值") int tradeDateThreshold,
                                            @InsightComponentArg(name = "市场类型列", description = "市场类型列名") String mktTypeColumn,
                                            @InsightComponentArg(name = "市场类型", description = "市场类型, 0代表沪市，1代表深市",
                                                    defaultValue = "1", items = "0;1") String mktType,
                                            @InsightComponentArg(name = "中间文件路径", description = "中间文件路径", defaultValue = "${MISC_FOLDER}") String tempPath,
                                            @InsightComponentArg(name = "批处理数量", description = "批处理数量", defaultValue = "5000") String numString
                                               ) {
        // Here a null dataset throws, unlike the hierarchical-clustering operator, which returns
        // null for it.
        if (data == null) {
            throw new IllegalArgumentException("数据集为空");
        }

        // Only null or empty text is rejected here; whitespace-only text passes and, through the
        // mapping further down, selects method 1.
        if (setSimMethodString == null || setSimMethodString.length() == 0) {
            throw new IllegalArgumentException("set_similarity_method为空");
        }

        // minSimFlt is on a 0 to 100 scale, both ends inclusive.
        if (minSimFlt > 100.0 || minSimFlt < 0) {
            throw new IllegalArgumentException("min_similarity_flt不在0到100之间");
        }

        // A threshold of zero is accepted, as are all positive values.
        if (tradeDateThreshold < 0) {
            throw new IllegalArgumentException("trade_date_threshold小于0");
        }

        // The market column and market value get a blank check, but mktType is passed on as text
        // and is never compared against the listed items 0 and 1.
        if (mktTypeColumn == null || mktTypeColumn.trim().isEmpty()) {
            throw new IllegalArgumentException("mkt_type的列名为空");
        }

        if (mktType == null || mktType.trim().isEmpty()) {
            throw new IllegalArgumentException("mkt_type为空");
        }

        // Only null or blank is rejected; the path text is forwarded unchanged, whatever it
        // contains.
        if (tempPath == null || tempPath.trim().isEmpty()) {
            throw new IllegalArgumentException("tempPath为空");
        }

        // Only "maximum_best_match" maps to 0. Any other non-empty text, a misspelling included,
        // silently selects method 1.
        int setSimMethod = "maximum_best_match".equals(setSimMethodString) ? 0 : 1;

        // The same shared session runs the delegated computation, so the result DataFrame belongs
        // to it.
        SparkSession spark = SparkContextBuilder.getSession();
        // numString is parsed here without a prior check, so a null or non-numeric value throws
        // NumberFormatException before any computation.
        return (Dataset<T>) TradeSimilarity.computeTradeSimilarityCheckpointed(spark, data.toDF(), shrAcctColumn, secCodeColumn,
                tradDateColumn, tradDircColumn, limitTradeDirection, setSimMethod, minSimFlt, tradeDateThreshold,
                mktTypeColumn, mktType, tempPath, Integer.parseInt(numString));
    }

    /**
     * No argument is checked here: a null dataset fails at toDF() with a NullPointerException, and
     * minSim has no range check.
     */
    @InsightComponent(name = "静态相似度(stock)", description = "计算静态的相似度")
    public static <T> Dataset<T> computeStaticSim(@InsightComponentArg(externalInput = true, name = "数据集", description = "数据集")
                                                                      Dataset<T> data,
                                                  @InsightComponentArg(name = "证券账户代码列", description = "证券账户代码列")
                                                          String sec_acct_code,
                                                  @InsightComponentArg(name = "手机号码列", description = "手机号码列")
                                                          String mob_nbr,
                                                  @InsightComponentArg(name = "固定或备用联系电话列", description = "固定或备用联系电话列")
                                                          String fix_or_memo_cntct_tel,
                                                  @InsightComponentArg(name = "联系地址列", description = "联系地址列")
                                                          String cntct_addr,
                                                  @InsightComponentArg(name = "电子邮箱列", description = "电子邮箱列")
                                                          String email_box,
                                                  @InsightComponentArg(name = "身份证明文件号码列", description = "身份证明文件号码列")
                                                          String identifi_file_nbr,
                                                  @InsightComponentArg(name = "开户代理机构代码列", description = "开户代理机构代码列")
                                                          String open_agt_code,
                                                  @InsightComponentArg(name = "开户代理网点代码列", description = "开户代理网点代码列")
                                                          String open_agt_net_code,
                                                  @InsightComponentArg(name = "开户日期列", description = "开户日期列")
                                                          String open_date,
                                                  @InsightComponentArg(name = "最小相似度", description = "用于过滤掉数据集中相似度小于该值的数据")
                                                          double minSim) {

        // The session is fetched first because the UDF has to be registered on it before the
        // delegate runs.
        SparkSession spark = SparkContextBuilder.getSession();
        // Registers "staticSimUDF" on the session on every call, replacing any earlier
        // registration of that name. SQL can then call it by name on two
        // string sequences.
        spark.udf().register("staticSimUDF", new UDF2<Seq<String>, Seq<String>, Double>() {
            // Spark calls this once per row, passing the two string sequences the query supplies.
            @Override
            public Double call(Seq<String> stringSeq, Seq<String> stringSeq2) throws Exception {
                // The result goes straight to the output; declaring DoubleType at registration
                // lets Spark read the returned Double as a double column.
                return TradeSimilarity.computeRecordSimilarity(stringSeq, stringSeq2);
            }
        }, DataTypes.DoubleType);

        // minSim and the nine column names are forwarded without any check, so a blank or unknown
        // column fails only inside the delegate.
        return (Dataset<T>) TradeSimilarity.computeAccountSimilarity(spark, data.toDF(), sec_acct_code, mob_nbr, fix_or_memo_cntct_tel, cntct_addr,
                email_box, identifi_file_nbr, open_agt_code, open_agt_net_code, open_date,  minSim);
    }
}
