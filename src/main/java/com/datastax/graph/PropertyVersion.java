/*
 * Wraps one insertion-ordered map from string keys to property objects. It has no logic beyond
 * reading and replacing the map.
 */
package com.datastax.graph;

import java.util.LinkedHashMap;

/**
 * @description : 属性版本集合
 */
public class PropertyVersion {
    private LinkedHashMap<String, Object> propertyMap; // 用于存储每个版本下的property（ entity）

    public LinkedHashMap<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(LinkedHashMap<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }
}
