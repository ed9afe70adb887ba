/*
 * Holds one static InsightHandler that makes persistence calls by class and method name, and reads
 * run ids from the shared cache.
 */
package com.datastax.insight.core.service;

import com.datastax.insight.core.entity.Cache;
import com.datastax.insight.core.handler.InsightHandler;

public class PersistService {
    private static InsightHandler insightHandler;

    public static void setInsightHandler(InsightHandler handler) {
        insightHandler = handler;
    }

    public static Object invoke(String className, String methodName, String[] parametersType, Object[] parameters) {
        // With no handler registered, every call yields null instead of failing.
        if (insightHandler == null) return null;
        return insightHandler.handler(className, methodName, parametersType, parameters);
    }

    public static Long getFlowId() {
        Object obj = Cache.getCache("flowId");
        // Parses the text form of the cached value, so 42 or "42" both become 42, and non-numeric
        // text throws NumberFormatException.
        return Long.parseLong(obj.toString());
    }

    public static long getBatchId() {
        Object obj = Cache.getCache("batchId");
        return Long.parseLong(obj.toString());
    }

    public static long getFlowVersionId() {
        Object obj = Cache.getCache("flowVersionId");
        return Long.parseLong(obj.toString());
    }
}
