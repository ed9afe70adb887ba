/*
 * Holds one component's fields as getter and setter pairs that store and return values unchanged,
 * with no parsing or checks; text fields such as the type lists and the parameter JSON are kept as
 * raw strings.
 */
package com.datastax.insight.agent.entity;

/**
 * A row of d_component; the property names are the column names.
 */
public class Component {

  /**
   * Primitive, so an unset id reads as 0 rather than null.
   */
  private long id;
  private String name;
  /**
   * Stored as text; nothing here loads or checks the class or the method it names.
   */
  private String class_name;
  private String method_name;
  private String description;
  private String icon;
  /**
   * Kept as one string; nothing here splits it into separate types.
   */
  private String inputTypes;
  private String outputTypes;
  private String shape;
  private String type;
  /**
   * Primitive int, so it reads 0 until set.
   */
  private int orderno;
  /**
   * Stored as raw JSON text that this class neither parses nor validates, so a malformed value
   * surfaces only where it is read.
   */
  private String parameter_json;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getClass_name() {
    return class_name;
  }

  public void setClass_name(String class_name) {
    this.class_name = class_name;
  }

  public String getMethod_name() {
    return method_name;
  }

  public void setMethod_name(String method_name) {
    this.method_name = method_name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getInputTypes() {
    return inputTypes;
  }

  public void setInputTypes(String inputTypes) {
    this.inputTypes = inputTypes;
  }

  public String getOutputTypes() {
    return outputTypes;
  }

  public void setOutputTypes(String outputTypes) {
    this.outputTypes = outputTypes;
  }

  public String getShape() {
    return shape;
  }

  public void setShape(String shape) {
    this.shape = shape;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getOrderno() {
    return orderno;
  }

  public void setOrderno(int orderno) {
    this.orderno = orderno;
  }

  public String getParameter_json() {
    return parameter_json;
  }

  public void setParameter_json(String parameter_json) {
    this.parameter_json = parameter_json;
  }
}
