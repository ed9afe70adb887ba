/*
 * Contract for pulling a result of any type from text under a Rule.
 */
package com.datastax.extraction;

import com.datastax.extraction.rule.Rule;

public interface Extractor {

    Object extract(String text, Rule rule);

}
