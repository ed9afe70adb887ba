/*
 * Holds a subject's code and name as two strings with plain accessors, no validation and no
 * defaults.
 */
package com.datastax.insight.agent.entity;

/**
 * A row of d_subject.
 */
public class Subject {

  private String code;
  private String name;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
