package com.datastax.insight.core.entity;

import java.io.Serializable;

/**
 * The KS statistic of a binary classifier: the largest TPR - FPR (d), at reach x.
 */
public class StatisticD implements Serializable {

	private Double x;
	private Double d;
	private Double fpr;
	private Double tpr;

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getD() {
		return d;
	}

	public void setD(Double d) {
		this.d = d;
	}

	public Double getFpr() {
		return fpr;
	}

	public void setFpr(Double fpr) {
		this.fpr = fpr;
	}

	public Double getTpr() {
		return tpr;
	}

	public void setTpr(Double tpr) {
		this.tpr = tpr;
	}
}
