/*
 * Callback contract that calls a method by class name and method name, and returns its result.
 */
package com.datastax.insight.core.handler;

public interface InsightHandler {
    public Object handler(String className, String methodName, String[] parametersType, Object[] parameters);
}
