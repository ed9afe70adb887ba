/*
 * Bean pairing a front-end display-type label with a free-form content object and an
 * insertion-ordered map of named entries. It has getters and setters only, with no validation and
 * no link between the fields.
 */
package com.datastax.graph;

import java.util.LinkedHashMap;

/**
 * 属性的实现规范类
 */
public class PropertyContent {

    private String displayType; // 类型，前端展示用
    private LinkedHashMap<String, Object> contentMap; //不同类型的存储、展示规范

    private Object content;

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public LinkedHashMap<String, Object> getContentMap() {
        return contentMap;
    }

    public void setContentMap(LinkedHashMap<String, Object> contentMap) {
        this.contentMap = contentMap;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
