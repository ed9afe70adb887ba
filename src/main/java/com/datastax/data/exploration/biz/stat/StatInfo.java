/*
 * Carries one column's statistics as a plain mutable bean: each getter returns the field as last
 * set and each setter replaces it, and nothing is computed or checked here. Most measures are held
 * as already-formatted strings, so their precision and number format are decided by whoever sets
 * them.
 */
package com.datastax.data.exploration.biz.stat;

import java.util.List;

/**
 * Statistics of one column, filled by the stat executors and the bar and histogram services and
 * serialised to JSON through its getters; fields a column type does not fill stay null.
 */
public class StatInfo {
    private String name;
    private String type;
    /**
     * As an int this defaults to 0 rather than null, so a column whose count was never set reads
     * the same as one with no blank cells.
     */
    private int missing;
    private String max;
    private String min;
    /**
     * These long fields also default to 0 when unset, unlike the string max and min beside them,
     * which stay null.
     */
    private long maxV;
    private long minV;
    private String format;
    /**
     * Stored as text with no parsing, so whatever string the caller sets is kept and passed on
     * unchanged.
     */
    private String mean;
    private List<String> mode;
    private String range;
    private String variance;
    private String deviation;
    private String coefficient;
    private String skewness;
    private String kurtosis;
    /**
     * List order is whatever order the setter received; nothing here sorts the values.
     */
    private List<String> percentile;
    private List<String> quartile;
    private String median;
    /**
     * Typed as Object so any value can be attached; its shape depends entirely on the caller that
     * sets it.
     */
    private Object data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMissing() {
        return missing;
    }

    public void setMissing(int missing) {
        this.missing = missing;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public long getMaxV() {
        return maxV;
    }

    public void setMaxV(long maxV) {
        this.maxV = maxV;
    }

    public long getMinV() {
        return minV;
    }

    public void setMinV(long minV) {
        this.minV = minV;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * object's mode too; the same holds for the percentile and quartile lists.
     */
    public List<String> getMode() {
        return mode;
    }

    public void setMode(List<String> mode) {
        this.mode = mode;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getVariance() {
        return variance;
    }

    public void setVariance(String variance) {
        this.variance = variance;
    }

    public String getDeviation() {
        return deviation;
    }

    public void setDeviation(String deviation) {
        this.deviation = deviation;
    }

    public String getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(String coefficient) {
        this.coefficient = coefficient;
    }

    public String getSkewness() {
        return skewness;
    }

    public void setSkewness(String skewness) {
        this.skewness = skewness;
    }

    public String getKurtosis() {
        return kurtosis;
    }

    public void setKurtosis(String kurtosis) {
        this.kurtosis = kurtosis;
    }

    public List<String> getPercentile() {
        return percentile;
    }

    public void setPercentile(List<String> percentile) {
        this.percentile = percentile;
    }

    public List<String> getQuartile() {
        return quartile;
    }

    public void setQuartile(List<String> quartile) {
        this.quartile = quartile;
    }

    public String getMedian() {
        return median;
    }

    public void setMedian(String median) {
        this.median = median;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
