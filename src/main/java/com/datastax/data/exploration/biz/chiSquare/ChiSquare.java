package com.datastax.data.exploration.biz.chiSquare;

import org.apache.commons.math3.stat.inference.TestUtils;

/**
 * Pearson's chi-square test of independence on a contingency table of counts (rows by columns,
 * at least 2 by 2).
 */
public class ChiSquare {

    /**
     * The statistic: the sum over all cells of (observed - expected)^2 / expected.
     */
    public static double chiValue(long[][] counts) {
        return TestUtils.chiSquare(counts);
    }

    /**
     * The p-value of the statistic, with (rows-1)*(columns-1) degrees of freedom.
     */
    public static double chiPvalue(long[][] counts) {
        return TestUtils.chiSquareTest(counts);
    }
}
