/*
 * Computes descriptive statistics with Apache Commons Math, either over a numeric array or, for a
 * non-numeric column, from a row count alone. The array constructor converts the values once into
 * a shared double array and loads it into a Percentile estimator, and every statistic method reads
 * from these. The count-only constructor leaves both null, so typeIsNumber reports false and
 * calculate returns the count for COUNT and 0 for everything else. Percentile ranks are computed
 * on first use and cached, and quartile and median read from that cache.
 */
package com.datastax.data.exploration.biz.datatable.column.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.commons.math3.stat.descriptive.summary.Sum;

public class MathStat<C extends Number> {

    /**
     * A null array marks a count-only instance; calculate checks it before touching any statistic.
     */
    private C[] values = null;

    private double[] doubles = null;
    private Percentile percentile = null;
    private double[] percentileRank = null;

    private int count = 0;

    public MathStat(C[] values) {
        this.values = values;

        // Duplicates count as separate entries. A null element makes the doubleValue conversion
        // below throw NullPointerException, so the array must not contain nulls.
        this.count = this.values.length;

        this.doubles = Arrays.stream(this.values).mapToDouble(Number::doubleValue).toArray();

        this.percentile = new Percentile();
        this.percentile.setData(this.doubles);
    }

    /**
     * Builds no data arrays, and the public statistic methods do not check for that, so only
     * calculate and typeIsNumber suit an instance made this way.
     */
    public MathStat(int count) {
        this.count = count;
    }

    public boolean typeIsNumber() { return values != null; }

    /**
     * Dispatches to the matching statistic and rounds the result with scale. COUNT is returned
     * raw, and MODE returns the first most-frequent value unrounded, or 0 when mode finds none.
     * For example, values {1, 2, 2, 3} give 2.0 for both MODE and MEAN.
     */
    public double calculate(Function func) {

        if (values == null) {
            if (Function.COUNT.equals(func))  {
                return count;
            } else {
                return 0;
            }
        }

        switch (func) {
            case COUNT:
                return count;
            case MEAN:
                return scale(mean());
            case VARIANCE:
                return scale(variance());
            case STANDARD_DEVIATION:
                return scale(standardDeviation());
            case MAX:
                return scale(max());
            case MIN:
                return scale(min());
            case SUM:
                return scale(sum());
            case MODE:
                // When several values tie for the top frequency, their order comes from hash-map
                // iteration, so this code does not fix which of them is returned.
                List<C> values = mode();

                return values != null && values.size() > 0? values.get(0).doubleValue(): 0;
            case MEDIAN:
                return scale(median());
                default:
                    return 0;
        }
    }

    /**
     * Rounds half up to fewer places as magnitude grows: 0.123456 becomes 0.12346, 3.14159
     * becomes 3.142, 12.341 becomes 12.34. Negative values always fall in the first branch and
     * keep 5 places. NaN, the statistic of an empty column, and infinity come back as they are.
     */
    private double scale(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return d;
        }
        if (d < 1) {
            return BigDecimal.valueOf(d).setScale(5, RoundingMode.HALF_UP).doubleValue();
        } else if (d < 10) {
            return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).doubleValue();
        } else {
            return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
    }

    private double sum() {
        return new Sum().evaluate(doubles);
    }

    public double mean() {
        return new Mean().evaluate(doubles);
    }

    /**
     * mode <p>众数是一组数据中出现次数最多的变量值。</p>
     */
    public List<C> mode() {

        // Counts each distinct value, then inverts the result into a frequency-to-values map so
        // the values sharing the highest frequency can be picked together.
        Map<C, Long> group = Arrays.stream(values).collect(Collectors.groupingBy(n -> n, Collectors.counting()));

        Map<Long, List<C>> map = new HashMap<>();

        group.forEach((k, v) -> {
            map.putIfAbsent(v, new ArrayList<>());
            map.get(v).add(k);
        });

        // With empty values the map is empty and max falls back to Long.MAX_VALUE, which no entry
        // has: there is no mode.
        Long max = map.keySet().stream().sorted(Comparator.reverseOrder()).findFirst().orElse(Long.MAX_VALUE);

        // A mode is returned only when fewer than 10 values share the top count. For example, a
        // column of 12 all-distinct values has 12 values tied at frequency 1, so the result is
        // empty and calculate reports 0.
        if (map.containsKey(max) && map.get(max).size() < 10) {
            return map.get(max);
        } else {
            return new ArrayList<>();
        }
    }

    public double max() {
        return new Max().evaluate(doubles);
    }

    public double min() {
        return new Min().evaluate(doubles);
    }

    public double range() {
        return max() - min();
    }

    public double variance() {
        return new Variance().evaluate(doubles);
    }

    /**
     * Standard Deviation = sqrt (Variance)
     */
    public double standardDeviation() {
        return new StandardDeviation().evaluate(doubles);
    }

    /**
     * Standard deviation divided by the mean; a mean of 0 gives an infinite or NaN result.
     */
    public double variationCoefficient() {
        return standardDeviation()/mean();
    }

    //Third Moment
    /**
     * 偏度
     */
    public double skewness() {
        return new Skewness().evaluate(doubles);
    }

    // Fourth Moment

    public double kurtosis() {
        return new Kurtosis().evaluate(doubles);
    }

    // Quantile

    public double[] percentile() {

        // Fills the cache once with ranks 1 to 100, so p[i] holds the (i+1)th percentile. Later
        // calls return the same array instance.
        if (percentileRank == null) {
            double[] p = new double[100];
            for (int i = 0; i < 100; i++) {
                p[i] = percentile(i+1);
            }

            this.percentileRank = p;
        }

        return percentileRank;
    }

    private double percentile(int i) {
        // Percentile.evaluate takes a rank in (0, 100] and works on the data set in the
        // constructor.
        return percentile.evaluate(i);
    }

    public double[] quartile() {
        double[] p = percentile();

        double[] q = new double[3];
        // Indices 24, 49 and 74 hold the 25th, 50th and 75th percentiles, so median reads q[1],
        // the 50th.
        q[0] = p[24];
        q[1] = p[49];
        q[2] = p[74];

        return q;
    }

    public double median() {
        return quartile()[1];
    }
}
