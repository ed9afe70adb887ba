/*
 * Computes the Pearson correlation matrix of the held data through commons-math, treating each
 * column of the two-dimensional array as one variable, so n columns give an n×n matrix.
 */
package com.datastax.data.exploration.biz.corrcoef;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

public class Pearson extends RealMatrixCorrelation {

    private PearsonsCorrelation pearsonsCorrelation = new PearsonsCorrelation();

    public Pearson(double[][] data) {
        this.data = data;
    }

    @Override
    public RealMatrix correlationMatrix() {
        return pearsonsCorrelation.computeCorrelationMatrix(data);
    }
}
