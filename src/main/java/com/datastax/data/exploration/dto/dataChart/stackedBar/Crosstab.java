/*
 * Holds a crosstab result as a read-only object tree. A Builder sets the summary, stack,
 * stackSubs, content, total row and chi-square rows on one working Crosstab, and build copies
 * those references into a new instance that has only getters. Content is a ModuleData that names a
 * group and lists GroupData entries; each GroupData pairs a group sub-value with Data items, and
 * each Data holds a count string and a value list. No field is checked, so any part never set
 * reads back as null.
 */
package com.datastax.data.exploration.dto.dataChart.stackedBar;

import java.util.List;

public class Crosstab {
    private String[] summary;
    private String stack;
    /**
     * Raw List, so the element type is not checked here and callers must agree on what the entries
     * are.
     */
    private List stackSubs;
    private ModuleData content;
    private GroupData total;
    private List<ChiSquare> chiSquares;

    public Crosstab() {
    }

    /**
     * Only Builder.build calls this, which is how fields get filled even though Crosstab has no
     * setters.
     */
    private Crosstab(Crosstab origin) {
        this.summary = origin.summary;
        this.stack = origin.stack;
        this.stackSubs = origin.stackSubs;
        this.content = origin.content;
        this.total = origin.total;
        this.chiSquares = origin.chiSquares;
    }

    public String[] getSummary() {
        return summary;
    }

    public String getStack() {
        return stack;
    }

    public List getStackSubs() {
        return stackSubs;
    }

    public ModuleData getContent() {
        return content;
    }

    public GroupData getTotal() {
        return total;
    }

    public List<ChiSquare> getChiSquares() {
        return chiSquares;
    }

    public static class Builder {
        /**
         * Each Builder fills its own target.
         */
        private Crosstab target;

        public Builder() {
            // Every setter writes into this one target and returns the builder, so calls can
            // chain. Calling the same setter twice keeps only the last value.
            this.target = new Crosstab();
        }

        public Builder summary(String[] summary) {
            target.summary = summary;
            return this;
        }

        public Builder stack(String stack) {
            target.stack = stack;
            return this;
        }

        public Builder stackSubs(List stackSubs) {
            target.stackSubs = stackSubs;
            return this;
        }

        public Builder content(ModuleData content) {
            target.content = content;
            return this;
        }

        public Builder total(GroupData total) {
            target.total = total;
            return this;
        }

        /**
         * Replaces the whole list rather than adding one entry, and the matching getter is
         * getChiSquares.
         */
        public Builder chiSquare(List<ChiSquare> chiSquares) {
            target.chiSquares = chiSquares;
            return this;
        }

        /**
         * Copies the field references into a new Crosstab, so later setter calls on this builder
         * do not change a Crosstab already built, though arrays and lists are still shared.
         */
        public Crosstab build() {
            return new Crosstab(target);
        }
    }

    public static class ModuleData {
        private String group;
        private List<GroupData> data;

        public ModuleData(String group, List<GroupData> data) {
            // The list is stored as passed and not copied, so changes the caller makes to it
            // afterwards show through getData.
            this.group = group;
            this.data = data;
        }

        public String getGroup() {
            return group;
        }

        public List<GroupData> getData() {
            return data;
        }
    }

    /**
     * One group value together with its list of per-stack data entries.
     */
    public static class GroupData {
        private String groupSub;
        private List<Data> data;

        public GroupData(String groupSub, List<Data> data) {
            this.groupSub = groupSub;
            this.data = data;
        }

        public String getGroupSub() {
            return groupSub;
        }

        public List<Data> getData() {
            return data;
        }
    }

    public static class Data {
        private String count;
        /**
         * Raw List like stackSubs; the elements can be of any type, so readers cast them without a
         * compile-time check.
         */
        private List value;

        public Data(String count, List value) {
            this.count = count;
            this.value = value;
        }

        public String getCount() {
            return count;
        }

        public List getValue() {
            return value;
        }
    }

    /**
     * Every statistic is held as a String, so formatting happens before construction.
     */
    public static class ChiSquare {
        private String cal;
        private String value;
        private String df;
        private String pvalue;

        /**
         * The arguments are stored in this order, so callers must pass value, df and pvalue in the
         * right positions because all are Strings and the compiler cannot catch a swap.
         */
        public ChiSquare(String cal, String value, String df, String pvalue) {
            this.cal = cal;
            this.value = value;
            this.df = df;
            this.pvalue = pvalue;
        }

        public String getCal() {
            return cal;
        }

        public String getValue() {
            return value;
        }

        public String getDf() {
            return df;
        }

        public String getPvalue() {
            return pvalue;
        }
    }
}
