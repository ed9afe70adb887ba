/*
 * Adds two ordered lists to the inherited attribute-filter fields: filter sections, and value
 * replacements that each hold a regex flag with an old and a new value. Entries are added through
 * the add methods and read back through getters that return the live lists.
 */
package com.datastax.data.prepare.spark.dataset.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplaceAttribute extends AttributeFilterParam {

	/**
	 * Created eagerly so the add methods never meet a null list; the getter returns this same
	 * list, so changes made through it reach this object.
	 */
	private List<FilterSection> filterSections = new ArrayList<>();
	
	private List<ValueReplacement> valueReplaceAttributes = new ArrayList<>();
	
	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing
	 * ReplaceAttribute, and Java-serializing one also serializes that enclosing object.
	 */
	public class ValueReplacement implements Serializable{
		
		private boolean regex;
		
		private String oldValue;
		
		private String newValue;
		
		private ValueReplacement(){
			
		}
		
		/**
		 * Private, so outside code gets new instances only through addValueReplaceAttribute.
		 */
		private ValueReplacement(boolean regex, String oldValue, String newValue){
			this.regex = regex;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		/**
		 * @return the regex
		 */
		public boolean isRegex() {
			return regex;
		}

		/**
		 * @param regex the regex to set
		 */
		public void setRegex(boolean regex) {
			this.regex = regex;
		}

		/**
		 * @return the oldValue
		 */
		public String getOldValue() {
			return oldValue;
		}

		/**
		 * @param oldValue the oldValue to set
		 */
		public void setOldValue(String oldValue) {
			this.oldValue = oldValue;
		}

		/**
		 * @return the newValue
		 */
		public String getNewValue() {
			return newValue;
		}

		/**
		 * @param newValue the newValue to set
		 */
		public void setNewValue(String newValue) {
			this.newValue = newValue;
		}
		
	}

	/**
	 * @return the filterSections
	 */
	public List<FilterSection> getFilterSections() {
		return filterSections;
	}
	
	public void addFilterSection(FilterSection filterSection){
		// Appends without null or duplicate checks, and insertion order is kept.
		filterSections.add(filterSection);
	}

	/**
	 * @return the valueReplaceAttributes
	 */
	public List<ValueReplacement> getValueReplaceAttributes() {
		return valueReplaceAttributes;
	}
	
	public void addValueReplaceAttribute(boolean regex, String oldValue, String newValue){
		// The new replacement is bound to this object as its enclosing instance.
		valueReplaceAttributes.add(new ValueReplacement(regex, oldValue, newValue));
	}
}
