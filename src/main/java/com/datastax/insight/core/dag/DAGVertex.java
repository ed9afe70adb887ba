package com.datastax.insight.core.dag;

import java.util.List;

/**
 * A node of a flow. The name is the registered component's name; actions lists the member node
 * ids of a pipeline or transformer container ("12;15"); paramOrders gives, for each method
 * argument in turn, the 1-based position of its parameter ("2;1").
 */
public class DAGVertex {

  private long id;
  private String name;
  private String type;
  private String actions;
  private String paramOrders;
  private List<Parameter> parameters;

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

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getActions() {
    return actions;
  }

  public void setActions(String actions) {
    this.actions = actions;
  }

  public String getParamOrders() {
    return paramOrders;
  }

  public void setParamOrders(String paramOrders) {
    this.paramOrders = paramOrders;
  }

  public List<Parameter> getParameters() {
    return parameters;
  }

  public void setParameters(List<Parameter> parameters) {
    this.parameters = parameters;
  }
}
