/*
 * Holds a project's name and the ids of its asset and subject as plain accessors with no checks.
 */
package com.datastax.insight.agent.entity;

/**
 * A row of d_project.
 */
public class Project {

  private String name;
  /**
   * Both ids are boxed Longs, so an unset link is null, not 0.
   */
  private Long asset_id;
  private Long subject_id;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Long getAsset_id() {
    return asset_id;
  }

  public void setAsset_id(Long asset_id) {
    this.asset_id = asset_id;
  }

  public Long getSubject_id() {
    return subject_id;
  }

  public void setSubject_id(Long subject_id) {
    this.subject_id = subject_id;
  }
}
