/*
 * Base for bar statistics of a category column. On construction it asks the subclass for
 * per-category counts through agg(), which runs inside this constructor. From those counts it
 * fills the chart axes and percentages and picks the most and least frequent categories.
 */
package com.datastax.data.exploration.biz.stat.bar;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BarStat<C extends DataColumn> {

    C column;
    private Stat stat;
    private String most;
    private String least;
    private long mostCount;
    private long leastCount;

    BarStat(C column) {
        // Assigned before agg() runs, because subclass agg() implementations read column before
        // their own constructors have finished.
        this.column = column;
        // Percentages divide by the number of non-null values, so missing cells do not dilute
        // them.
        int count = this.column.getNotNullValues().size();
        this.stat = new Stat();
        agg().forEach((k, v) -> {
            // The first entry seeds both extremes, and ties keep the category seen first, since
            // only a strictly larger or smaller count replaces them. With no categories, most and
            // least stay null and both counts stay 0.
            if (null == most) {
                most = k;
                least = k;
                mostCount = v;
                leastCount = v;
            } else {
                if (v > mostCount) {
                    most = k;
                    mostCount = v;
                } else if (v < leastCount) {
                    least = k;
                    leastCount = v;
                }
            }
            stat.xAxis.add(k);
            stat.yAxis.add(v);
            stat.percent.add(percent(v, count));
        });
    }

    abstract Map<String, Long> agg();

    public Stat getStat() {
        return stat;
    }

    public String getMost() {
        return most;
    }

    public String getLeast() {
        return least;
    }

    public long getMostCount() {
        return mostCount;
    }

    public long getLeastCount() {
        return leastCount;
    }

    private class Stat {
        List<BigDecimal> percent = new ArrayList<>();
        List<String> xAxis = new ArrayList<>();
        List<Long> yAxis = new ArrayList<>();

        public List<BigDecimal> getPercent() {
            return percent;
        }

        public List<String> getXAxis() {
            return xAxis;
        }

        public List<Long> getYAxis() {
            return yAxis;
        }
    }

    private BigDecimal percent(Long current, int count) {
        // Four decimals rounded half up, e.g. 1 of 3 gives 0.3333 and 2 of 3 gives 0.6667.
        return BigDecimal.valueOf(current).divide(BigDecimal.valueOf(count), 4, RoundingMode.HALF_UP);
    }


}
