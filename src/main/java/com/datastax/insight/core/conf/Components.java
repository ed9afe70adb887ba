/*
 * Keeps one process-wide list of Component descriptors in a static field; getComponents returns
 * whatever setComponents last stored, or null before any set.
 */
package com.datastax.insight.core.conf;

import com.alibaba.fastjson.TypeReference;
import com.datastax.util.io.FileUtil;
import com.datastax.util.web.JSONUtil;

import java.util.List;

public class Components {

    private static List<Component> components;

    /**
     * Reads the JSON text and parses it as a list of Component through a TypeReference, so the
     * element type survives generic erasure; the result replaces the current list.
     */
    private static void  loadComponents() {
        String json = FileUtil.readFileString("/component-mapper.json");

        components = JSONUtil.getEntity(json, new TypeReference<List<Component>>() { });

    }

    public static List<Component> getComponents() {

        return components;
    }

    public static void setComponents(List<Component> cList) {
        components = cList;

    }

    public static void main(String[] args) {
        List<Component> components = getComponents();
        System.out.println(components.size());
    }

}
