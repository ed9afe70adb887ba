/*
 * Pairs a start and an end Vertex with the Edge that connects them, plus its own id. build creates
 * one from three strings. equals compares relationships by endpoint ids or names, together with
 * the edge type.
 */
package com.datastax.graph;

/**
 * 关系类
 */
public class Relationship {
    private long id;
    private Vertex start;
    private Vertex end;
    private Edge connection;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Vertex getStart() {
        return start;
    }

    public void setStart(Vertex start) {
        this.start = start;
    }

    public Vertex getEnd() {
        return end;
    }

    public void setEnd(Vertex end) {
        this.end = end;
    }

    public Edge getConnection() {
        return connection;
    }

    public void setConnection(Edge connection) {
        this.connection = connection;
    }

    /**
     * Ids are not set here; only the two vertex names and the edge type are filled.
     * build("A","B","knows") prints as A-knows->B.
     */
    public static Relationship build(String startText, String endText, String conn) {
        Relationship relationship = new Relationship();
        Vertex startV = new Vertex();
        startV.setName(startText);
        relationship.setStart(startV);
        Vertex endV = new Vertex();
        endV.setName(endText);
        relationship.setEnd(endV);
        Edge edge = new Edge();
        edge.setType(conn);
        relationship.setConnection(edge);
        return relationship;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if start, end or connection is unset, as it is on a
        // Relationship made with the no-argument constructor.
        return start.getName() + "-" + connection.getType() + "->" + end.getName();
    }

    @Override
    public boolean equals(Object obj) {
        // Matches on equal start and end ids (when set) with the same type, or else on equal start
        // and end names with the same type; a non-Relationship argument throws, and hashCode is not
        // overridden.
        Relationship relationship = (Relationship) obj;
        // Only this side's ids are checked for being non-negative. If the id test fails, the name
        // test still runs, and a null start name on this side throws NullPointerException.
        if (this.getStart().getId() >= 0 && this.getEnd().getId() >= 0 &&
                this.getStart().getId() == relationship.getStart().getId() &&
                this.getEnd().getId() == relationship.getEnd().getId() &&
                this.getConnection().getType().equals(relationship.getConnection().getType())) {
            return true;
        } else if (this.getStart().getName().equals(relationship.getStart().getName()) &&
                this.getEnd().getName().equals(relationship.getEnd().getName()) &&
                this.getConnection().getType().equals(relationship.getConnection().getType())) {
            return true;
        } else {
            return false;
        }
    }
}
