/*
 * Shared constants for value delimiting and line separation.
 */
package com.datastax.insight.core;

public interface Consts {
	public static final String DELIMITER = ";";
	/**
	 * Platform line separator, read once when the interface is initialized.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");
}
