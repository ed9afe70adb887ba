/*
 * Holds a graph's id, name and lists of vertices and edges, and adds each only when no equal one
 * is already present. Edge checks go through containsEdge. That method also merges a matching new
 * edge's properties and id into the stored edge, so adding a duplicate enriches the existing edge
 * instead of appending a second one.
 */
package com.datastax.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * 图实体类（基本）
 */
public class Graph {
    private long id;
    private String name;
    private List<Vertex> vertices = new ArrayList<>();
    private List<Edge> edges = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public void setVertices(List<Vertex> vertices) {
        this.vertices = vertices;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public void setEdges(List<Edge> edges) {
        this.edges = edges;
    }

    public void addVertex(Vertex vertex) {
        // Duplicates are judged by Vertex.equals, through a linear scan of the list.
        if (!containsVertex(vertex)) {
            this.vertices.add(vertex);
        }
    }

    public boolean containsVertex(Vertex vertex) {
        boolean flag = false;
        for (Vertex v : vertices) {
            if (v.equals(vertex)) {
                flag = true;
                return flag;
            }
        }
        return flag;
    }

    public void addEdge(Edge edge) {
        // When there is no match and the edge has properties, the edge first records its own
        // properties and id through addPropertiesToList and addEdgeIds, as a merge would, and is
        // then appended.
        if (!containsEdge(edge)) {
            // 将properties补充到list
            if (edge != null && edge.getProperties().size() > 0) {
                edge.addPropertiesToList(edge.getProperties());
                edge.addEdgeIds(edge.getId());
            }
            edges.add(edge);
        }
    }

    public boolean containsEdge(Edge edge) {
        boolean flag = false;
        // 1、 全等（exactly同）情况；
        // 2、 同名端点同类型情况；
        for (Edge e : edges) {
            // 1、 全等（exactly同）情况；
            if (edge.getStart() >= 0 && edge.getEnd() >= 0 && edge.getStart() != edge.getEnd()
                    && e.getStart() == edge.getStart() && e.getEnd() == edge.getEnd()
                    && e.getType().equals(edge.getType())) {

                flag = true;
                // 将properties补充到list
                if (edge != null && edge.getProperties().size() > 0) {
                    e.addPropertiesToList(edge.getProperties());
                    e.addEdgeIds(edge.getId());
                    // A stored edge with no properties also takes the new edge's property map, on
                    // top of the list merge above.
                    if (e.getProperties() == null || e.getProperties().size() == 0) {
                        e.setProperties(edge.getProperties());
                    }
                }

                // Only the first matching stored edge is merged; the scan stops here.
                break;
            }
            // 2、 同名端点同类型情况
            else if (e.getStartName() != null && e.getEndName() != null
                    && e.getStartName().equals(edge.getStartName()) && e.getEndName().equals(edge.getEndName())
                    && e.getType().equals(edge.getType())) {

                // 将properties补充到list
                flag = true;
                // Rule two matches on start name, end name and type, and applies only when the
                // stored edge has both names set. The merge is the same as in rule one.
                if (edge != null && edge.getProperties().size() > 0) {
                    e.addPropertiesToList(edge.getProperties());
                    e.addEdgeIds(edge.getId());

                    if (e.getProperties() == null || e.getProperties().size() == 0) {
                        e.setProperties(edge.getProperties());
                    }
                }
                break;
            }
        }
        return flag;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
