/*
 * Tests when Graph treats a vertex or edge as a duplicate and what the kept object takes from it.
 * testRelationshipsMakeAGraph feeds subject-verb-object triples through Relationship.build into
 * addVertex and addEdge. testMergeRules checks matching by id, name, type and end names.
 */
package com.datastax.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class GraphTest {

    /**
     * Sets every field of a new Edge and copies the given entries into the map getProperties
     * returns, so an empty map leaves the edge without properties.
     */
    private static Edge edge(long id, long start, long end, String startName, String endName, String type, Map<String, Object> properties) {
        Edge e = new Edge();
        e.setId(id);
        e.setStart(start);
        e.setEnd(end);
        e.setStartName(startName);
        e.setEndName(endName);
        e.setType(type);
        e.getProperties().putAll(properties);
        return e;
    }

    @Test
    public void testRelationshipsMakeAGraph() {
        Graph graph = new Graph();
        // The third triple repeats the first, so it should merge into it: three distinct vertices
        // and two edges. The "line" property is the edge count before each add, giving 0, 1, then
        // 2 for the duplicate.
        for (String[] t : new String[][] { { "ann", "knows", "bob" }, { "bob", "knows", "cid" }, { "ann", "knows", "bob" } }) {
            Relationship r = Relationship.build(t[0], t[2], t[1]);
            graph.addVertex(r.getStart());
            graph.addVertex(r.getEnd());
            Edge e = r.getConnection();
            e.setStartName(r.getStart().getName());
            e.setEndName(r.getEnd().getName());
            e.getProperties().put("line", graph.getEdges().size());
            graph.addEdge(e);
        }
        assertEquals(3, graph.getVertices().size());
        assertEquals(2, graph.getEdges().size());
        // The first edge is expected to hold one property map per add of "ann knows bob", its own
        // and the duplicate's.
        assertEquals(2, graph.getEdges().get(0).getPropertiesList().size());
        // build takes start, end, then type, while toString prints start, type and end as
        // "ann-knows->bob".
        assertEquals("ann-knows->bob", Relationship.build("ann", "bob", "knows").toString());
        assertTrue(Relationship.build("ann", "bob", "knows").equals(Relationship.build("ann", "bob", "knows")));
        assertFalse(Relationship.build("ann", "bob", "knows").equals(Relationship.build("ann", "cid", "knows")));
    }

    @Test
    public void testMergeRules() {
        Graph graph = new Graph();
        Vertex v1 = new Vertex();
        v1.setId(1);
        v1.setName("a");
        Vertex sameId = new Vertex();
        sameId.setId(1);
        sameId.setName("other");
        Vertex sameName = new Vertex();
        sameName.setName("a");
        // sameId shares v1's id, and sameName shares its name with its id left unset; both are
        // expected to be dropped, leaving only v1.
        graph.addVertex(v1);
        graph.addVertex(sameId);
        graph.addVertex(sameName);
        assertEquals(Collections.singletonList(v1), graph.getVertices());

        // equal ids and type: the duplicate's id and properties join the edge already there
        Edge first = edge(10, 1, 2, null, null, "knows", Collections.singletonMap("w", 1));
        graph.addEdge(first);
        graph.addEdge(edge(11, 1, 2, null, null, "knows", Collections.singletonMap("w", 2)));
        assertEquals(Arrays.asList(10L, 11L), first.getEdgeIds());
        assertEquals(2, first.getPropertiesList().size());
        // The kept edge's own map stays at w=1; the duplicate's map only joins getPropertiesList.
        assertEquals(Collections.singletonMap("w", 1), first.getProperties());
        // an edge without properties takes those of its duplicate
        Edge bare = edge(12, 3, 4, null, null, "likes", Collections.emptyMap());
        graph.addEdge(bare);
        graph.addEdge(edge(13, 3, 4, null, null, "likes", Collections.singletonMap("w", 4)));
        assertEquals(Collections.singletonMap("w", 4), bare.getProperties());
        // other type, loops and names of one end only are new edges
        graph.addEdge(edge(14, 1, 2, null, null, "hates", Collections.emptyMap()));
        graph.addEdge(edge(15, 5, 5, null, null, "self", Collections.emptyMap()));
        graph.addEdge(edge(16, 5, 5, null, null, "self", Collections.emptyMap()));
        // These two edges have -1 ids and ends and differ only in endName, and they are expected
        // to stay separate.
        graph.addEdge(edge(-1, -1, -1, "x", null, "rel", Collections.emptyMap()));
        graph.addEdge(edge(-1, -1, -1, "x", "y", "rel", Collections.emptyMap()));
        // Seven edges: the merged 10 and 12, then 14, both loops 15 and 16, and the two named
        // edges.
        assertEquals(7, graph.getEdges().size());
        // equal end names and type merge
        graph.addEdge(edge(17, -1, -1, "x", "y", "rel", Collections.singletonMap("w", 7)));
        assertEquals(7, graph.getEdges().size());
        // Index 6 is the x to y edge. Its id list is expected to hold only the merged 17, not the
        // -1 it was added with.
        assertEquals(Collections.singletonList(17L), graph.getEdges().get(6).getEdgeIds());
    }
}
