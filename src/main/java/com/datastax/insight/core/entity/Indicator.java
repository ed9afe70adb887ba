/*
 * Holds a set of named evaluation figures as nullable Doubles, serialized by fastjson. Fields with
 * multi-word names carry @JSONField names in snake_case, so areaUnderROC appears as
 * "area_under_roc"; unannotated fields keep their Java names. Any figure that was never set stays
 * null.
 */
package com.datastax.insight.core.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Indicator {

	private Double mae;
	private Double mse;
	private Double rmse;
	private Double r2;
	/**
	 * The annotation only changes the JSON key; the Java field and its accessors keep camel case.
	 */
	@JSONField(name="area_under_pr")
	private Double areaUnderPR;
	@JSONField(name="area_under_roc")
	private Double areaUnderROC;
	private Double precision;
	private Double recall;
	/**
	 * Its accessors are getfMeasure/setfMeasure with a lower-case f, and the annotation fixes the
	 * key as "f_measure" however the getter name would be turned into a property.
	 */
	@JSONField(name="f_measure")
	private Double fMeasure;
	private Double accuracy;

	/**
	 * The weighted figures are separate from the plain precision, recall and fMeasure above;
	 * setting one does not fill the other.
	 */
	@JSONField(name="weighted_precision")
	private Double weightedPrecision;
	@JSONField(name="weighted_recall")
	private Double weightedRecall;
	@JSONField(name="weighted_f_measure")
	private Double weightedFMeasure;

	/**
	 * Written under the keys "weighted_true_positive_rate" and "weighted_false_positive_rate".
	 */
	@JSONField(name="weighted_true_positive_rate")
	private Double weightedTruePositiveRate;
	@JSONField(name="weighted_false_positive_rate")
	private Double weightedFalsePositiveRate;

	@JSONField(name="explained_variance")
	private Double explainedVariance;
	
	/**
	 * Unannotated, so it appears under the key "f1", apart from "f_measure" and
	 * "micro_f1_measure"; nothing here keeps these three in step.
	 */
	private Double f1;

	/**
	 * These five, like the mean-average-precision field after them, use snake_case keys such as
	 * "micro_recall", "hamming_loss" and "subset_accuracy".
	 */
	@JSONField(name="micro_recall")
	private Double microRecall;
	@JSONField(name="micro_precision")
	private Double microPrecision;
	@JSONField(name="micro_f1_measure")
	private Double microF1Measure;
	@JSONField(name="hamming_loss")
	private Double hammingLoss;
	@JSONField(name="subset_accuracy")
	private Double subsetAccuracy;

	@JSONField(name="mean_average_precision")
	private Double meanAveragePrecision;

	/**
	 * Every accessor stores and returns the given Double as is, with no range or null checks, so
	 * passing null clears a figure.
	 */
	public Double getMae() {
		return mae;
	}
	public void setMae(Double mae) {
		this.mae = mae;
	}
	public Double getMse() {
		return mse;
	}
	public void setMse(Double mse) {
		this.mse = mse;
	}
	public Double getRmse() {
		return rmse;
	}
	public void setRmse(Double rmse) {
		this.rmse = rmse;
	}
	public Double getR2() {
		return r2;
	}
	public void setR2(Double r2) {
		this.r2 = r2;
	}
	public Double getAreaUnderPR() {
		return areaUnderPR;
	}
	public void setAreaUnderPR(Double areaUnderPR) {
		this.areaUnderPR = areaUnderPR;
	}
	public Double getAreaUnderROC() {
		return areaUnderROC;
	}
	public void setAreaUnderROC(Double areaUnderROC) {
		this.areaUnderROC = areaUnderROC;
	}
	public Double getPrecision() {
		return precision;
	}
	public void setPrecision(Double precision) {
		this.precision = precision;
	}
	public Double getRecall() {
		return recall;
	}
	public void setRecall(Double recall) {
		this.recall = recall;
	}
	public Double getfMeasure() {
		return fMeasure;
	}
	public void setfMeasure(Double fMeasure) {
		this.fMeasure = fMeasure;
	}
	public Double getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}
	public Double getWeightedPrecision() {
		return weightedPrecision;
	}
	public void setWeightedPrecision(Double weightedPrecision) {
		this.weightedPrecision = weightedPrecision;
	}
	public Double getWeightedRecall() {
		return weightedRecall;
	}
	public void setWeightedRecall(Double weightedRecall) {
		this.weightedRecall = weightedRecall;
	}
	public Double getWeightedFMeasure() {
		return weightedFMeasure;
	}
	public void setWeightedFMeasure(Double weightedFMeasure) {
		this.weightedFMeasure = weightedFMeasure;
	}
	public Double getWeightedTruePositiveRate() {
		return weightedTruePositiveRate;
	}
	public void setWeightedTruePositiveRate(Double weightedTruePositiveRate) {
		this.weightedTruePositiveRate = weightedTruePositiveRate;
	}
	public Double getWeightedFalsePositiveRate() {
		return weightedFalsePositiveRate;
	}
	public void setWeightedFalsePositiveRate(Double weightedFalsePositiveRate) {
		this.weightedFalsePositiveRate = weightedFalsePositiveRate;
	}
	public Double getExplainedVariance() {
		return explainedVariance;
	}
	public void setExplainedVariance(Double explainedVariance) {
		this.explainedVariance = explainedVariance;
	}
	public Double getF1() {
		return f1;
	}
	public void setF1(Double f1) {
		this.f1 = f1;
	}
	public Double getMicroRecall() {
		return microRecall;
	}
	public void setMicroRecall(Double microRecall) {
		this.microRecall = microRecall;
	}
	public Double getMicroPrecision() {
		return microPrecision;
	}
	public void setMicroPrecision(Double microPrecision) {
		this.microPrecision = microPrecision;
	}
	public Double getMicroF1Measure() {
		return microF1Measure;
	}
	public void setMicroF1Measure(Double microF1Measure) {
		this.microF1Measure = microF1Measure;
	}
	public Double getHammingLoss() {
		return hammingLoss;
	}
	public void setHammingLoss(Double hammingLoss) {
		this.hammingLoss = hammingLoss;
	}
	public Double getSubsetAccuracy() {
		return subsetAccuracy;
	}
	public void setSubsetAccuracy(Double subsetAccuracy) {
		this.subsetAccuracy = subsetAccuracy;
	}
	public Double getMeanAveragePrecision() {
		return meanAveragePrecision;
	}
	public void setMeanAveragePrecision(Double meanAveragePrecision) {
		this.meanAveragePrecision = meanAveragePrecision;
	}
}
