/*
 * Splits a range [min, max] into a fixed number of equal-width ranges whose start and width are
 * rounded to short numbers. split sets the bounds that the start and width must stay within.
 * start() then picks the start, interval() picks the width from that start, and stages() builds
 * the rows, so these steps must run in this order on the state they share.
 */
package com.datastax.data.exploration.biz.stat.histogram;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Stage {
    private static int DEFAULT_GROUP = 6;

    private double min;
    private double max;
    private int group;

    /**
     * Allowed bounds for the width and the start, set by split; interval narrows the width bounds
     * once the start is known.
     */
    private double interval_min;
    private double interval_max;
    private double start_min;
    private double start_max;

    /**
     * The chosen start and width that stages turns into rows.
     */
    private double start;
    private double interval;

    public Stage(int min, int max) {
        this((double) min, (double) max);
    }

    public Stage(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public List<Object[]> split() {
        return split(DEFAULT_GROUP);
    }

    /**
     * The width may lie between (max-min)/group and (max-min)/(group-2), and the start between min
     * minus that upper width and min. Worked example: min 3, max 97 and group 6 give widths 15.67
     * to 23.5 and starts -20.5 to 3; the result is start 0 and width 17, with rows 0-17 up to
     * 85-102.
     */
    public List<Object[]> split(int group) {
        this.group = group;
        this.interval_min = (max-min)/group;
        this.interval_max = (max-min)/(group-2);
        this.start_min = min - this.interval_max;
        this.start_max = min;
        start();
        interval();
        return stages();
    }

    /**
     * Each pass keeps the last candidate in range, so the coarsest rounding wins, and the
     * whole-number pass runs after the decimal pass and can override it. For min 3 the decimal
     * pass gives 3, then flooring to tens gives 0, which lies in [-20.5, 3].
     */
    private void start() {
        this.start = min;
        int index = String.valueOf(min).indexOf(".");
        if (index > 0) {
            int min_decimal_len = String.valueOf(min).length()-1-index;
            for (int i = 1; i <= min_decimal_len; i++) {
                double tmp;
                // Positive values round toward zero and negative ones away from it, so a candidate
                // is never above min.
                if (min > 0) {
                    tmp = BigDecimal.valueOf(min).setScale(min_decimal_len-i, BigDecimal.ROUND_DOWN).doubleValue();
                } else {
                    tmp = BigDecimal.valueOf(min).setScale(min_decimal_len-i, BigDecimal.ROUND_UP).doubleValue();
                }
                if (tmp >= start_min && tmp <= start_max) {
                    this.start = tmp;
                }
            }
        }

        int min_int_len = String.valueOf((int)Math.ceil(min)).length();
        for (int i = 1; i <= min_int_len; i++) {
            double tmp = (int) (Math.floor(min / Math.pow(10, i)) * Math.pow(10, i));
            if (tmp >= start_min && tmp <= start_max) {
                this.start = tmp;
            }
        }
    }

    /**
     * Raises the lower width bound so that max is reached from the chosen start within group
     * steps, and caps the upper bound at (max-start)/(group-1). In the example, start 0 makes the
     * bounds 16.17 and 19.4. Rounding up to whole units gives 17; rounding up to tens gives 20,
     * which is outside the bounds, so 17 stays.
     */
    private void interval() {
        if (min - this.start > this.interval_min) {
            this.interval_min = min - this.start;
        }
        if ((max - this.start)/group > this.interval_min) {
            this.interval_min = (max - this.start)/group;
        }
        if ((max - this.start)/(group-1) < this.interval_max) {
            this.interval_max = (max - this.start)/(group-1);
        }
        this.interval = interval_min;

        int index = String.valueOf(interval_min).indexOf(".");
        if (index > 0) {
            int min_decimal_len = String.valueOf(interval_min).length() - 1 - index;
            for (int i = 1; i <= min_decimal_len; i++) {
                double tmp = BigDecimal.valueOf(interval_min).setScale(min_decimal_len-i, BigDecimal.ROUND_UP).doubleValue();
                if (tmp >= interval_min && tmp <= interval_max) {
                    this.interval = tmp;
                }
            }
        }

        int max_int_len = String.valueOf((int)Math.ceil(interval_max)).length();
        for (int i = 1; i <= max_int_len; i++) {
            double tmp = (int)(Math.ceil(interval_min/Math.pow(10, i)) * Math.pow(10, i));
            if (tmp >= interval_min && tmp <= interval_max) {
                this.interval = tmp;
            }
        }

    }

    private List<Object[]> stages() {
        List<Object[]> list = new ArrayList<Object[]>();
        // A whole start and width within int range give Integer rows, and ones that only fit a
        // long give Long rows, as epoch milliseconds do. Any other values are summed as
        // BigDecimal, so each bound is the decimal sum of the start and the steps. The third cell
        // is a zero placeholder for the count.
        if (((int) start == start) && ((int) interval == interval)) {
            int temp = (int) start;
            int stage = (int)interval;
            for (int i = 1; i <= group; i++) {
                list.add(new Integer[]{temp, temp+stage, 0});
                temp += stage;
            }
        } else if (((long) start == start) && ((long) interval == interval)) {
            long temp = (long) start;
            long stage = (long)interval;
            for (int i = 1; i <= group; i++) {
                list.add(new Object[]{temp, temp+stage, 0});
                temp += stage;
            }
        } else {
            BigDecimal temp = BigDecimal.valueOf(start);
            for (int i = 1; i <= group; i++) {
                list.add(new Object[]{temp.doubleValue(),temp.add(BigDecimal.valueOf(interval)).doubleValue(), 0});
                temp = temp.add(BigDecimal.valueOf(interval));
            }
        }
        return list;
    }
}
