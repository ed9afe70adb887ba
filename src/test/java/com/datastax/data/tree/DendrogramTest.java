/*
 * Checks how Dendrogram.addChild treats children that share a name. The test expects the first
 * child of a name to stay and a later node of that name not to be added. Children given to that
 * later node should land on the first one, so getByName returns the first node.
 */
package com.datastax.data.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DendrogramTest {

    private static Dendrogram node(String name) {
        Dendrogram d = new Dendrogram();
        d.setName(name);
        return d;
    }

    private static List<String> names(Dendrogram d) {
        List<String> names = new ArrayList<>();
        for (Dendrogram c : d.getChildren()) {
            names.add(c.getName());
        }
        return names;
    }

    @Test
    public void testBuildsTreeMergingEqualNames() {
        Dendrogram root = node("root");
        Dendrogram a = node("a");
        root.addChild(a);
        root.addChild(node("b"));
        a.addChild(node("a1"));
        // The repeated "a1" is expected to be dropped, so names(a) holds one "a1".
        a.addChild(node("a1"));
        // a second "a" is not added, and what it is given goes to the first "a"
        Dendrogram otherA = node("a");
        root.addChild(otherA);
        otherA.addChild(node("a2"));

        assertEquals(Arrays.asList("a", "b"), names(root));
        assertEquals(Arrays.asList("a1", "a2"), names(a));
        assertNull(otherA.getChildren());
        assertEquals(a, root.getByName("a"));
    }
}
