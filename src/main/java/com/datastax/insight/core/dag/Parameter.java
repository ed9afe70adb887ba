package com.datastax.insight.core.dag;

import java.io.Serializable;

/**
 * One parameter of a component: its name, the full name of its Java type and its value as text.
 */
public class Parameter implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String type;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
