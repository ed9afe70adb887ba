/*
 * Bundles one evaluation result: an Indicator of scalar figures, an optional confusion matrix, six
 * lists of CurvePoint and a StatisticD. The Indicator starts as an empty instance so its setters
 * can be called straight away; every other field stays null until set.
 */
package com.datastax.insight.core.entity;

import java.io.Serializable;
import java.util.List;

public class Metrics implements Serializable {

	private Indicator indicator = new Indicator();
	private ConfusionMatrix confusionMatrix;

	/**
	 * Each curve keeps the points in the order they were handed in; its setter stores the caller's
	 * list object itself rather than a copy.
	 */
	private List<CurvePoint> roc;
	private List<CurvePoint> pr;
	private List<CurvePoint> ksMinus;
	private List<CurvePoint> ksPlus;
	private List<CurvePoint> lift;
	private List<CurvePoint> gain;
	private StatisticD statistic;
	
	public Indicator getIndicator() {
		return indicator;
	}
	public void setIndicator(Indicator indicator) {
		this.indicator = indicator;
	}
	public ConfusionMatrix getConfusionMatrix() {
		return confusionMatrix;
	}
	public void setConfusionMatrix(ConfusionMatrix confusionMatrix) {
		this.confusionMatrix = confusionMatrix;
	}
	public List<CurvePoint> getRoc() {
		return roc;
	}
	public void setRoc(List<CurvePoint> roc) {
		this.roc = roc;
	}
	public List<CurvePoint> getPr() {
		return pr;
	}
	public void setPr(List<CurvePoint> pr) {
		this.pr = pr;
	}
	public List<CurvePoint> getKsMinus() {
		return ksMinus;
	}
	public void setKsMinus(List<CurvePoint> ksMinus) {
		this.ksMinus = ksMinus;
	}
	public List<CurvePoint> getKsPlus() {
		return ksPlus;
	}
	public void setKsPlus(List<CurvePoint> ksPlus) {
		this.ksPlus = ksPlus;
	}
	public List<CurvePoint> getLift() {
		return lift;
	}
	public void setLift(List<CurvePoint> lift) {
		this.lift = lift;
	}
	public List<CurvePoint> getGain() {
		return gain;
	}
	public void setGain(List<CurvePoint> gain) {
		this.gain = gain;
	}
	/**
	 * The accessors are named getD/setD while the field is statistic, so bean-style tools that go
	 * by getter names see a property "d".
	 */
	public StatisticD getD() {
		return statistic;
	}
	public void setD(StatisticD d) {
		this.statistic = d;
	}
	
}
