package com.datastax.graph;

/**
 * 图的顶点. An id below 0 means the vertex has none yet.
 */
public class Vertex {
    private long id = -1;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The same vertex: equal ids when both have one, else equal names.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vertex)) {
            return false;
        }
        Vertex v = (Vertex) obj;
        if (id >= 0 && v.id >= 0) {
            return id == v.id;
        }
        return name != null && name.equals(v.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
