/*
 * String callback that ProcessUtil passes to each of its stream readers.
 */
package com.datastax.util.lang;

public interface ProcessStreamHandler {

	void handle(String line);
}
