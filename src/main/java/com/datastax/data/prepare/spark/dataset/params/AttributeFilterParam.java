package com.datastax.data.prepare.spark.dataset.params;

import java.io.Serializable;

/**
 * Shared column-selection settings that the operator parameter classes extend.
 */
public class AttributeFilterParam implements Serializable {
	private String attributeSelector;
	
	/**
	 * Selection is not inverted unless it is set explicitly.
	 */
	private boolean invertSelection = false;
	
	private String attribute;
	
	private String regularExpression;
	
	private String valueType;
	
	public AttributeFilterParam(){
		
	}
	
	/**
	 * Stores every argument as given. None of them is checked for null or validated here.
	 */
	public AttributeFilterParam(String attributeSelector,  boolean invertSelection,
								String attribute, String regularExpression, String valueType){
		this.attributeSelector = attributeSelector;
		this.invertSelection = invertSelection;
		this.attribute = attribute;
		this.regularExpression = regularExpression;
		this.valueType = valueType;
	}

	/**
	 * @return the attributeSelector
	 */
	public String getAttributeSelector() {
		return attributeSelector;
	}

	/**
	 * @param attributeSelector the attributeSelector to set
	 */
	public void setAttributeSelector(String attributeSelector) {
		this.attributeSelector = attributeSelector;
	}

	/**
	 * @return the invertSelection
	 */
	public boolean isInvertSelection() {
		return invertSelection;
	}

	/**
	 * @param invertSelection the invertSelection to set
	 */
	public void setInvertSelection(boolean invertSelection) {
		this.invertSelection = invertSelection;
	}

	/**
	 * @return the attribute
	 */
	public String getAttribute() {
		return attribute;
	}

	/**
	 * @param attribute the attribute to set
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * @return the regularExpression
	 */
	public String getRegularExpression() {
		return regularExpression;
	}

	/**
	 * @param regularExpression the regularExpression to set
	 */
	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	/**
	 * @return the valueType
	 */
	public String getValueType() {
		return valueType;
	}

	/**
	 * @param valueType the valueType to set
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
}
