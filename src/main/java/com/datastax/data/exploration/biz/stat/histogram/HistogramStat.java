/*
 * Base for the column histograms. A subclass constructor sets min, max and the list of non-null
 * values, and stage asks Stage to cut [min, max] into ranges (six by default). Each range row
 * {start, end, count} then has its count filled in place.
 */
package com.datastax.data.exploration.biz.stat.histogram;

import com.datastax.data.exploration.biz.datatable.column.DataColumn;

import java.util.List;

public abstract class HistogramStat<C extends DataColumn, B extends Number> {
    double max;
    double min;

    List<B> list;

    /**
     * The column is not read here; subclass constructors must set min, max and list before stage
     * is called.
     */
    HistogramStat(C column) {
    }

    public List<Object[]> stage() {
        Stage stage = new Stage(min, max);
        return count(stage.split());
    }

    public List<Object[]> stage(int group) {
        Stage stage = new Stage(min, max);
        return count(stage.split(group));
    }

    /**
     * Writes each row's count cell in place and returns the same list; only the final row is
     * flagged last, so only it counts values equal to its end.
     */
    private List<Object[]> count(List<Object[]> data) {
        for (int i = 0; i < data.size(); i++) {
            count(data.get(i), i == data.size()-1);
        }
        return data;
    }

    /**
     * Unboxes according to the boxed type of the start, which Stage picks as Integer, Long or
     * Double; the end always has the same type.
     */
    private void count(Object[] objects, boolean last) {
        if (objects[0] instanceof Integer) {
            objects[2] = count((int)objects[0], (int)objects[1], last);
        } else if (objects[0] instanceof Long) {
            objects[2] = count((long)objects[0], (long)objects[1], last);
        } else if (objects[0] instanceof Double) {
            objects[2] = count((double)objects[0], (double)objects[1], last);
        }
    }

    abstract int count(double start, double end, boolean last);
}
