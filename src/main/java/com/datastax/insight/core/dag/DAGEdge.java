/*
 * Edge of a DAG with two pairs of endpoint fields, start/end and source/target, which DAG reads
 * with source/target taking precedence. Its shape is stored in the type field.
 */
package com.datastax.insight.core.dag;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class DAGEdge extends Element {

  private Long start;
  private Long end;
  private String type;

  /**
   * Starts as an empty list, so getParameters returns a list until setParameters is given null.
   */
  private List<EdgeIndexParameter> parameters = new ArrayList<EdgeIndexParameter>();


  private Long source;
  private Long target;

  public Long getStart() {
    return start;
  }

  public void setStart(Long start) {
    this.start = start;
  }

  public Long getEnd() {
    return end;
  }

  public void setEnd(long end) {
    this.end = end;
  }


  /**
   * Shape reads and writes the type field; DAG.containsEdge compares it, so edges with the same
   * endpoints but different types count as distinct.
   */
  @Override
  public String getShape() {
    return type;
  }

  @Override
  public void setShape(String shape) {
    this.type = shape;
  }

  public List<EdgeIndexParameter> getParameters() {
    return parameters;
  }

  public void setParameters(List<EdgeIndexParameter> parameters) {
    this.parameters = parameters;
  }

  public Long getSource() {
    return source;
  }

  public void setSource(Long source) {
    this.source = source;
  }

  public Long getTarget() {
    return target;
  }

  public void setTarget(Long target) {
    this.target = target;
  }

}
