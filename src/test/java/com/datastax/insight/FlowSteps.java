/*
 * Static components that flow tests register and call. text, pair and join append what they build
 * to the shared CALLS list, so tests can check which ran and in what order. fail throws to make a
 * node fail.
 */
package com.datastax.insight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test components (registered by sql/test-components.sql): each records what it returns in CALLS.
 */
public class FlowSteps {

    public static final List<Object> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static String text(String s) {
        CALLS.add(s);
        return s;
    }

    public static List<String> pair(String a, String b) {
        CALLS.add(a + b);
        return Arrays.asList(a, b);
    }

    public static String join(Object a, Object b) {
        CALLS.add(a + "+" + b);
        return a + "+" + b;
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
