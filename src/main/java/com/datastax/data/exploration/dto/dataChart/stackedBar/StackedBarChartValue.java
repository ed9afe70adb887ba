/*
 * Holds one group of a stacked bar chart and its segments, each a stack name with a numeric value,
 * kept in the order put adds them. Outside code sees the Bar elements from getBar only through
 * their public getters and toString.
 */
package com.datastax.data.exploration.dto.dataChart.stackedBar;

import java.util.ArrayList;
import java.util.List;

public class StackedBarChartValue {
    private String group;
    private List<Bar> bar;

    public StackedBarChartValue(String group) {
        this.group = group;
        this.bar = new ArrayList<>();
    }

    /**
     * Entries are never merged, so a stack name given twice yields two Bars.
     */
    public void put(String stack, double value) {
        this.bar.add(new Bar(stack, value));
    }

    private class Bar {
        private String stack;
        private double value;

        public Bar(String stack, double value) {
            this.stack = stack;
            this.value = value;
        }

        public String getStack() {
            return stack;
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Bar{" +
                    "stack='" + stack + '\'' +
                    ", value=" + value +
                    '}';
        }
    }

    public String getGroup() {
        return group;
    }

    public List<Bar> getBar() {
        return bar;
    }

    /**
     * For group "a" with one bar ("x", 1), this gives StackedBarChartValue{group='a',
     * bar=[Bar{stack='x', value=1.0}]}.
     */
    @Override
    public String toString() {
        return "StackedBarChartValue{" +
                "group='" + group + '\'' +
                ", bar=" + bar.toString() +
                '}';
    }
}
