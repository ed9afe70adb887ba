/*
 * String constants naming front-end display types for property lists and tables.
 */
package com.datastax.graph;

/**
 * 前端展示的类型
 */
public class GraphVisual {

    public static final String PROPERTY_LIST = "property-list";
    public static final String PROPERTY_TABLE = "property-table";

}
