package com.datastax.data.exploration.service;

/**
 * Statistics of a data set are computed, written and read back by its token.
 */
public interface StatisticsService {

    void writeStat(String token);

    String readStat(String token);

    String stat(String token);
}
