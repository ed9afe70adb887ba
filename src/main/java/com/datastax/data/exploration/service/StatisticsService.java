package com.datastax.data.exploration.service;

/**
 * Statistics are written from a file path and read back by token.
 */
public interface StatisticsService {

    void writeStat(String path);

    String readStat(String token);

    String stat(String token);
}
