/*
 * Pairs a setting code with its value, both raw strings that this class neither parses nor checks.
 */
package com.datastax.insight.agent.entity;

/**
 * A row of m_ccb_setting_item.
 */
public class SettingItem {

  private String code;
  private String value;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
