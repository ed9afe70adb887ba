/*
 * Describes one component and its place in a tree: display data, class and method names, typed
 * parameters, input and output types, and children linked back to their parent. Identity is by
 * name alone, so hasChild, addChild and getByName all treat same-named components as one node.
 * addChild keeps one entry per name under a parent and points the child at that parent. Under the
 * class-level NON_NULL rule, Jackson leaves null fields such as unset children out of its output.
 */
package com.datastax.insight.core.conf;

import com.alibaba.fastjson.annotation.JSONField;
import com.datastax.insight.core.dag.Parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class Component implements Serializable {

  private long id;
  private String name;
  private String type;//类型
  private String shape;
  private String description;
  private String icon;
  private String className;
  private String methodName;
  private Parameter[] parameters;
  private String[] inputTypes;
  private String[] outputTypes;
  private int orderno;

  private boolean isAdvanced;
  private String category;
  /**
   * Boxed, so it can stay null and then be left out by the NON_NULL rule.
   */
  private Boolean multiOutput;

  private static final long serialVersionUID = 1L;

  private List<Component> children; // 子组件

  /**
   * Back-reference written only through setParent, which addChild calls; it has no getter.
   */
  private Component parent;

  public Component() {

  }


  public Component(String name, String type, String shape) {
    this.setName(name);
    this.setType(type);
    this.setShape(shape);
  }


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

  public List<Component> getChildren() {
    return children;
  }

  public void setChildren(List<Component> children) {
    this.children = children;
  }

  /**
   * Without a parent, the child goes under this object. With one, it goes under the same-named
   * instance the parent already lists, which may be a different object since equality is by name;
   * that name must be present there, or the two-argument addChild receives null.
   */
  public void addChild(Component child) {
    if (this.parent == null) {
      addChild(this, child);
    } else {
      Component existed = this.parent.getByName(this.getName());
      addChild(existed, child);
    }
  }


  /**
   * Creates the list on first use and skips a child whose name is already present, but still sets
   * the child's parent, so a skipped duplicate points at a parent that does not list it.
   */
  public void addChild(Component parent, Component child) {
    if (parent.children == null) {
      parent.setChildren(new ArrayList<Component>());
    }
    if (!parent.hasChild(child)) {
      parent.getChildren().add(child);
    }
    child.setParent(parent);
  }

  /**
   * 根据子节点名称获取子节点
   */
  public Component getByName(String name) {
    // Needs children to be set, since a component that never had a child holds a null list here;
    // returns the first name match, else null.
    for (Component c : this.getChildren()) {
      if (c.getName().equals(name)) {
        return c;
      }
    }
    return null;
  }

  /**
   * 判断是否包含子节点
   */
  public boolean hasChild(Component child) {
    if (this.children == null) {
      return false;
    }
    for (Component d : this.children) {
      if (d.equals(child)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares names only; id, type and every other field are ignored.
   */
  @Override
  public boolean equals(Object obj) {
    Component Component = (Component) obj;
    return Component.getName().equals(this.getName());
  }

  public void setParent(Component parent) {
    this.parent = parent;
  }

  public String getShape() {
    return shape;
  }

  public void setShape(String shape) {
    this.shape = shape;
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

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getMethodName() {
    return methodName;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Parameter[] getParameters() {
    return parameters;
  }

  public void setParameters(Parameter[] parameters) {
    this.parameters = parameters;
  }

  /**
   * Kept out of fastjson output; returns the parameter types in parameter order, or null rather
   * than an empty array when there are no parameters.
   */
  @JSONField(serialize = false)
  public String[] getParamTypes() {
    if (parameters != null && parameters.length > 0) {
      String[] paramTypes = new String[parameters.length];
      for (int i = 0; i < parameters.length; i++) {
        Parameter parameter = parameters[i];
        paramTypes[i] = parameter.getType();
      }
      return paramTypes;
    } else {
      return null;
    }
  }

  public String[] getInputTypes() {
    return inputTypes;
  }

  public void setInputTypes(String[] inputTypes) {
    this.inputTypes = inputTypes;
  }

  public String[] getOutputTypes() {
    return outputTypes;
  }

  public void setOutputTypes(String[] outputTypes) {
    this.outputTypes = outputTypes;
  }

  public int getOrderno() {
    return orderno;
  }

  public void setOrderno(int orderno) {
    this.orderno = orderno;
  }

  public boolean getIsAdvanced() {
    return isAdvanced;
  }

  public void setIsAdvanced(boolean isAdvanced) {
    this.isAdvanced = isAdvanced;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public Boolean getMultiOutput() {
    return multiOutput;
  }

  public void setMultiOutput(Boolean multiOutput) {
    this.multiOutput = multiOutput;
  }

}
