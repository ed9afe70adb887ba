/*
 * Computes the Spearman rank correlation matrix of the held data through commons-math: each column
 * is one variable, its values are ranked, and the ranks are correlated pairwise.
 */
package com.datastax.data.exploration.biz.corrcoef;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

public class Spearman extends RealMatrixCorrelation {

    private SpearmansCorrelation spearmansCorrelation = new SpearmansCorrelation();

    public Spearman(double[][] data) {
        this.data = data;
    }

    @Override
    public RealMatrix correlationMatrix() {
        return spearmansCorrelation.computeCorrelationMatrix(data);
    }
}
