package com.datastax.data.prepare.spark.dataset.params;

import java.io.Serializable;

/**
 * One filter condition: a column, an expression such as "equals" or "is in", and its value.
 */
public class FilterSection implements Serializable {

	private String column;

	private String expression;

	private String value;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
