/*
 * Serializable pair of Double coordinates held as one entry in a curve list; the no-argument
 * constructor and setters allow bean-style creation.
 */
package com.datastax.insight.core.entity;

import java.io.Serializable;

public class CurvePoint implements Serializable {

	private Double x;
	private Double y;
	
	public CurvePoint(){}
	
	public CurvePoint(Double x,Double y){
		this.x = x;
		this.y = y;
	}
	
	public Double getX() {
		return x;
	}
	public void setX(Double x) {
		this.x = x;
	}
	public Double getY() {
		return y;
	}
	public void setY(Double y) {
		this.y = y;
	}
	
}
