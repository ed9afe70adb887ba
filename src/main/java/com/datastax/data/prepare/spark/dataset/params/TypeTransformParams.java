/*
 * Adds a target type, a number format and a rounding mode, all stored as unchecked strings, to the
 * inherited attribute-filter fields, with getters, setters and a toString.
 */
package com.datastax.data.prepare.spark.dataset.params;

public class TypeTransformParams extends AttributeFilterParam {
	private String type;
	private String numberFormat;
	private String roundingMode;

	/**
	 * Leaves all three added fields null.
	 */
	public TypeTransformParams(){

	}

	/**
	 * The five filter arguments come first in superclass order, followed by the three transform
	 * settings.
	 */
	public TypeTransformParams(String attributeSelector, boolean invertSelection, String attribute,
							   String regularExpression, String valueType,
							   String type, String numberFormat, String roundingMode) {
		super(attributeSelector, invertSelection, attribute, regularExpression, valueType);
		this.type = type;
		this.numberFormat = numberFormat;
		this.roundingMode = roundingMode;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the numberFormat
	 */
	public String getNumberFormat() {
		return numberFormat;
	}
	/**
	 * @param numberFormat the numberFormat to set
	 */
	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}
	/**
	 * @return the roundingMode
	 */
	public String getRoundingMode() {
		return roundingMode;
	}
	/**
	 * @param roundingMode the roundingMode to set
	 */
	public void setRoundingMode(String roundingMode) {
		this.roundingMode = roundingMode;
	}

	@Override
	public String toString() {
		// AttributeFilterParam defines no toString, so the prefix comes from Object, followed by
		// the three fields in quotes.
		return super.toString() +
				"TypeTransform{" +
				"type='" + type + '\'' +
				", numberFormat='" + numberFormat + '\'' +
				", roundingMode='" + roundingMode + '\'' +
				'}';
	}
}
