/*
 * Defines the column statistics that can be requested, and gives each one a display label.
 * getFunction turns a label back into its constant by exact string match. getFunctions returns all
 * the labels in declaration order, which is also the order of the cases in MathStat.calculate.
 */
package com.datastax.data.exploration.biz.datatable.column.math;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public enum Function {

    /**
     * 计数
     */
    COUNT("计数"),

    /**
     * 平均
     */
    MEAN("平均"),

    /**
     * 方差
     */
    VARIANCE("方差"),

    /**
     * 标准差
     */
    STANDARD_DEVIATION("标准差"),

    /**
     * 最大值
     */
    MAX("最大值"),

    /**
     * 最小值
     */
    MIN("最小值"),

    /**
     * 求和
     */
    SUM("求和"),

    /**
     * 众数
     */
    MODE("众数"),

    /**
     * 中位数
     */
    MEDIAN("中位数");

    private String name;

    Function(@Nonnull String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the constants in declaration order and returns the one whose label equals the
     * argument. Labels are distinct, so at most one can match. An unknown label or null returns
     * null.
     */
    public static Function getFunction(String name) {

        for (Function function : Function.values()) {
            if (function.name.equals(name)) {
                return function;
            }
        }

        return null;
    }

    public static List<String> getFunctions() {

        List<String> list = new ArrayList<>();

        list.add(COUNT.getName());
        list.add(MEAN.getName());
        list.add(VARIANCE.getName());
        list.add(STANDARD_DEVIATION.getName());
        list.add(MAX.getName());
        list.add(MIN.getName());
        list.add(SUM.getName());
        list.add(MODE.getName());
        list.add(MEDIAN.getName());

        return list;
    }
}
