package com.datastax.insight.core.dag;

/**
 * Carried by an edge: which output (0-based) of the source feeds which input (0-based) of the
 * target.
 */
public class EdgeIndexParameter {

  private int input;
  private int output;

  public int getInput() {
    return input;
  }

  public void setInput(int input) {
    this.input = input;
  }

  public int getOutput() {
    return output;
  }

  public void setOutput(int output) {
    this.output = output;
  }
}
