/*
 * Rule type passed to Extractor.extract; it declares no fields or methods.
 */
package com.datastax.extraction.rule;

public class Rule {

}
