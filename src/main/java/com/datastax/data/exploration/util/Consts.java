/*
 * Shared string and character constants for markers, empty text and delimiters.
 */
package com.datastax.data.exploration.util;

/**
 * @description : 常数
 */


public interface Consts {

    String NONE = "NONE";

    String EMPTY = "";

    String DELIMITER = ";";

    char COA = ',';
}
