/*
 * Carries four lists of strings used to set up a stacked bar chart. They are set only in the
 * constructor and kept by reference, so later changes the caller makes to them show through the
 * getters.
 */
package com.datastax.data.exploration.dto.dataChart.stackedBar;

import java.util.List;

public class StackedBarChartInit {
    private List<String> groups;
    private List<String> stacks;
    private List<String> vals;
    private List<String> funcs;

    public StackedBarChartInit(List<String> groups, List<String> stacks, List<String> vals, List<String> funcs) {
        this.groups = groups;
        this.stacks = stacks;
        this.vals = vals;
        this.funcs = funcs;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<String> getStacks() {
        return stacks;
    }

    public List<String> getVals() {
        return vals;
    }

    public List<String> getFuncs() {
        return funcs;
    }
}
