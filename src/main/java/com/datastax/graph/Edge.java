/*
 * Holds one graph edge as a mutable bean with no checks; properties keep insertion order by
 * default, and the two list fields have no setter, only getters and add methods.
 */
package com.datastax.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图的边: from the vertex start to the vertex end (ids, below 0 when unknown, and names). An edge
 * that stands for several merged edges keeps their ids and properties in edgeIds and
 * propertiesList.
 */
public class Edge {
    /**
     * id, start and end begin at -1, so an edge built without setting them reads as unknown rather
     * than as vertex 0.
     */
    private long id = -1;
    private long start = -1;
    private long end = -1;
    private String startName;
    private String endName;
    private String type;
    /**
     * A LinkedHashMap keeps properties in the order they were put; setProperties can swap in any
     * map, which drops that ordering.
     */
    private Map<String, Object> properties = new LinkedHashMap<>();
    private List<Map<String, Object>> propertiesList = new ArrayList<>();
    private List<Long> edgeIds = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Returns the live list, not a copy; addPropertiesToList stores each map by reference.
     */
    public List<Map<String, Object>> getPropertiesList() {
        return propertiesList;
    }

    public void addPropertiesToList(Map<String, Object> properties) {
        propertiesList.add(properties);
    }

    public List<Long> getEdgeIds() {
        return edgeIds;
    }

    /**
     * Duplicates are not checked, so adding the same id twice lists it twice.
     */
    public void addEdgeIds(long edgeId) {
        edgeIds.add(edgeId);
    }
}
