/*
 * Adds two string fill settings, fillData and fillDataValue, to the inherited attribute-filter
 * fields, with getters, setters and a toString.
 */
package com.datastax.data.prepare.spark.dataset.params;

public class FillMissingValueParam extends AttributeFilterParam {
	private String fillData;
	
	private String fillDataValue;
	
	public FillMissingValueParam(){
		
	}

	/**
	 * Leaves fillData and fillDataValue null.
	 */
	public FillMissingValueParam(String attributeSelector, boolean invertSelection, String attribute,
			String regularExpression, String valueType) {
		super(attributeSelector, invertSelection, attribute, regularExpression, valueType);
	}

	/**
	 * The fill values sit between invertSelection and attribute in this argument list, unlike the
	 * order of the superclass constructor.
	 */
	public FillMissingValueParam(String attributeSelector, boolean invertSelection,
								 String fillData, String fillDataValue, String attribute,
								 String regularExpression, String valueType){
		super(attributeSelector, invertSelection, attribute, regularExpression, valueType);
		this.fillData = fillData;
		this.fillDataValue = fillDataValue;
	}
	
	/**
	 * @return the fillData
	 */
	public String getFillData() {
		return fillData;
	}
	/**
	 * @param fillData the fillData to set
	 */
	public void setFillData(String fillData) {
		this.fillData = fillData;
	}
	/**
	 * @return the fillDataValue
	 */
	public String getFillDataValue() {
		return fillDataValue;
	}
	/**
	 * @param fillDataValue the fillDataValue to set
	 */
	public void setFillDataValue(String fillDataValue) {
		this.fillDataValue = fillDataValue;
	}

	@Override
	public String toString() {
		// AttributeFilterParam defines no toString, so the prefix is Object's class-name-and-hash
		// form.
		return super.toString() +
				"FillMissingValue{" +
				"fillData='" + fillData + '\'' +
				", fillDataValue='" + fillDataValue + '\'' +
				'}';
	}
}
