/*
 * Serializable tree node that holds a name, a value, a display size, a lazily created child list
 * and a link to its parent, set when it is attached. Children are unique by name, because equals
 * compares names only. When a parent already lists a node with a given name, addChild on a
 * same-named node sends the new children to that first node.
 */
package com.datastax.data.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dendrogram implements Serializable {
    private String name;
    private String value;
    private int size = 6000;// 默认大小，子节点可以不用赋予普通的值
    private static final long serialVersionUID = 1L;
    private List<Dendrogram> children;

    private Dendrogram parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Dendrogram> getChildren() {
        return children;
    }

    public void setChildren(List<Dendrogram> children) {
        this.children = children;
    }

    /**
     * A root adds the child to itself. An attached node looks up its own name among its parent's
     * children and adds the child there, so children collect under the first same-named sibling.
     * If the parent's list lacks that name, existed is null and the call throws
     * NullPointerException.
     */
    public void addChild(Dendrogram child) {
        if (parent == null) {
            addChild(this, child);
        } else {
            Dendrogram existed = parent.getByName(getName());
            addChild(existed, child);
        }
    }

    /**
     * The parameter shadows the field. A child equal by name to an existing one is not added, yet
     * its parent is still set, so it points at a node that doesn't list it.
     */
    public void addChild(Dendrogram parent, Dendrogram child) {
        if (parent.children == null) {
            parent.setChildren(new ArrayList<>());
        }
        if (!parent.hasChild(child)) {
            parent.getChildren().add(child);
        }
        child.setParent(parent);
    }

    /**
     * Returns the first child with that name, or null; throws NullPointerException if the child
     * list was never created.
     */
    public Dendrogram getByName(String name) {
        for (Dendrogram c : getChildren()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * 判断包含关系
     *
     * @param child 子节点
     * @return 如果包含返回true
     */
    public boolean hasChild(Dendrogram child) {
        if (children == null) {
            return false;
        }
        for (Dendrogram d : children) {
            if (d.equals(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality is by name only. A non-Dendrogram argument throws ClassCastException, and a null
     * name on either side throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        Dendrogram dendrogram = (Dendrogram) obj;
        return dendrogram.getName().equals(getName());
    }

    public void setParent(Dendrogram parent) {
        this.parent = parent;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
