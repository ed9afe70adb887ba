/*
 * Wraps one insertion-ordered map from string keys to Edge objects. It has no logic beyond reading
 * and replacing the map.
 */
package com.datastax.graph;

import java.util.LinkedHashMap;

/**
 * @description : 用于连接Vertex的边的版本集合
 */
public class EdgeVersion {
    private LinkedHashMap<String, Edge> edgeMap; //用于存储每个版本下的edge（边）

    public LinkedHashMap<String, Edge> getEdgeMap() {
        return edgeMap;
    }

    public void setEdgeMap(LinkedHashMap<String, Edge> edgeMap) {
        this.edgeMap = edgeMap;
    }
}
