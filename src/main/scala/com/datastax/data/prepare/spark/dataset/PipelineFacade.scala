/*
 * Forwards trade, account and record similarity calls to TradeSimilarity without changing or
 * checking any argument. The SparkSession, column names and thresholds therefore reach
 * TradeSimilarity exactly as given. The object keeps no state, so the DataFrame-level methods and
 * the per-record helpers (computeRecordSimilarity, isMissingValue, computeTradeDaySimilarity) can
 * be called independently and in any order.
 */
package com.datastax.data.prepare.spark.dataset

import org.apache.spark.sql.{DataFrame, SparkSession}

object PipelineFacade {
  /**
   * Most parameters are Strings passed by position, so reordering them here would still type-check
   * yet send a column name into the wrong slot.
   */
  def computeTradeSimilarityCheckpointed(session: SparkSession, dataset: DataFrame, shrAcctColumn: String, secCodeColumn: String,
                                         tradDateColumn: String, tradDircColumn: String, limitTradeDirection: Boolean, setSimMethod: Int,
                                         minSimFlt: Double, tradeDateThreshold: Int, mktTypeColumn: String,
                                         mktType: String, tempPath: String, num: Int): DataFrame = {
    // This is the only entry point that takes tempPath and num.
    TradeSimilarity.computeTradeSimilarityCheckpointed(session, dataset, shrAcctColumn, secCodeColumn, tradDateColumn, tradDircColumn,
      limitTradeDirection, setSimMethod, minSimFlt, tradeDateThreshold, mktTypeColumn, mktType,
      tempPath, num)
  }

  def computeTradeSimilarity(session: SparkSession, dataset: DataFrame, shrAcctColumn: String, secCodeColumn: String,
                             tradDateColumn: String, tradDircColumn: String, limitTradeDirection: Boolean, setSimMethod: Int,
                             minSimFlt: Double, tradeDateThreshold: Int, mktTypeColumn: String,
                             mktType: String): DataFrame = {
    // The same arguments as computeTradeSimilarityCheckpointed minus tempPath and num, passed to
    // computeTradeSimilarity.
    TradeSimilarity.computeTradeSimilarity(session, dataset, shrAcctColumn, secCodeColumn, tradDateColumn, tradDircColumn,
      limitTradeDirection, setSimMethod, minSimFlt, tradeDateThreshold, mktTypeColumn, mktType)
  }

  /**
   * Unlike the trade methods, this one takes only account column names and minSim, with no
   * direction, date-gap or market-type settings.
   */
  def computeAccountSimilarity(session: SparkSession, dataset: DataFrame, sec_acct_code: String, mob_nbr: String,
                               fix_or_memo_cntct_tel: String, cntct_addr: String, email_box: String, identifi_file_nbr: String,
                               open_agt_code: String, open_agt_net_code: String, open_date: String, minSim: Double): DataFrame = {
    TradeSimilarity.computeAccountSimilarity(session, dataset, sec_acct_code, mob_nbr,
      fix_or_memo_cntct_tel, cntct_addr, email_box, identifi_file_nbr,
      open_agt_code, open_agt_net_code, open_date, minSim)
  }

  /**
   * Takes no SparkSession or DataFrame, only two string sequences, so it works on one pair of
   * records at a time.
   */
  def computeRecordSimilarity(seq1: Seq[String], seq2: Seq[String]): Double = {
    TradeSimilarity.computeRecordSimilarity(seq1, seq2)
  }

  /**
   * The Boolean result for a pair of strings is decided entirely by
   * TradeSimilarity.isMissingValue.
   */
  def isMissingValue(s1: String, s2: String): Boolean = {
    TradeSimilarity.isMissingValue(s1, s2)
  }

  /**
   * setSimMethod is the same Int the DataFrame-level trade methods receive, passed straight
   * through.
   */
  def computeTradeDaySimilarity(tradeInfo1: Seq[String], tradeInfo2: Seq[String], setSimMethod: Int): Double = {
    TradeSimilarity.computeTradeDaySimilarity(tradeInfo1, tradeInfo2, setSimMethod)
  }
}
