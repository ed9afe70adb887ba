package com.datastax.insight.core.dag;

/**
 * Base of the drawn parts of a DAG.
 */
public class Element {

  private String shape;

  public String getShape() {
    return shape;
  }

  public void setShape(String shape) {
    this.shape = shape;
  }
}
