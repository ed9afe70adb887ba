/*
 * Shared statistics for numeric columns. statOther copies the mean, mode, extremes, spread, shape,
 * percentiles, quartiles and median from the subclass's MathStat into the report, each as a
 * rounded string, and adds the histogram stages. Subclasses must assign histogram in their
 * constructors, since statOther reads it.
 */
package com.datastax.data.exploration.biz.stat.executor;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;
import com.datastax.data.exploration.biz.datatable.column.math.MathStat;
import com.datastax.data.exploration.biz.stat.histogram.HistogramStat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class NumberExecutor<C extends DataColumn, B extends Number> extends StatExecutor<C> {

    HistogramStat<C, B> histogram;

    NumberExecutor(C column) {
        super(column);
    }


    abstract MathStat<B> getStat();

    public HistogramStat<C, B> getHistogram() {
        return histogram;
    }

    @Override
    void statOther() {
        info.setMean(string(getStat().mean()));
        info.setMode(toModeString());
        info.setMax(string(getStat().max()));
        info.setMin(string(getStat().min()));
        info.setRange(string(getStat().range()));
        info.setVariance(string(getStat().variance()));
        info.setDeviation(string(getStat().standardDeviation()));
        info.setCoefficient(string(getStat().variationCoefficient()));
        info.setSkewness(string(getStat().skewness()));
        info.setKurtosis(string(getStat().kurtosis()));
        info.setPercentile(new ArrayList<>());
        // Percentile and quartile arrays are converted element by element, keeping their order.
        Arrays.stream(getStat().percentile()).forEach(p -> info.getPercentile().add(string(p)));
        info.setQuartile(new ArrayList<>());
        Arrays.stream(getStat().quartile()).forEach(q -> info.getQuartile().add(string(q)));
        info.setMedian(string(getStat().median()));
        info.setData(histogram.stage());
    }

    private List<String> toModeString() {
        List<B> ints = getStat().mode();
        List<String> list = new ArrayList<>();
        for (B number : ints) {
            // The mode can have several values; each is widened to double before formatting.
            list.add(string(number.doubleValue()));
        }
        return list;
    }

    private String string(double d) {
        // A mean of 0 makes the coefficient of variation infinite, and too few values make
        // skewness or kurtosis NaN: these are reported as such.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // Precision shrinks as magnitude grows: 0.123456 gives 0.12346, 3.14159 gives 3.142 and
        // 123.456 gives 123.46. Every negative number falls in this first branch, so -1234.5678
        // keeps five places and prints -1234.5678.
        if (d < 1) {
            return scale(d, 5).stripTrailingZeros().toPlainString();
        } else if (d < 10) {
            return scale(d, 3).stripTrailingZeros().toPlainString();
        }
        // stripTrailingZeros followed by toPlainString turns 100.00 into 100 instead of 1E+2.
        return scale(d, 2).stripTrailingZeros().toPlainString();
    }

    private BigDecimal scale(double d, int scale) {
        // Rounds the decimal form of d half up, e.g. 0.26 at scale 5 gives 0.26000 and 2.005 at
        // scale 2 gives 2.01.
        return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP);
    }
}
