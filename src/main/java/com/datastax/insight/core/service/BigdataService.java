/*
 * Entry points that pass a service handler on to RestfulWebService and hand DAG or action runs to
 * ActionHandler.
 */
package com.datastax.insight.core.service;

import com.datastax.insight.core.action.Action;
import com.datastax.insight.core.action.ActionHandler;
import com.datastax.insight.core.dag.DAG;
import com.datastax.insight.core.dag.RunMode;
import com.datastax.insight.core.operator.service.RestfulWebService;
import com.datastax.insight.core.operator.service.ServiceHandler;

public class BigdataService {


    public static void setServiceHandler(ServiceHandler handler) {
        RestfulWebService.setServiceHandler(handler);
    }

    public static Object invokeDag(DAG dag, String mode, String hits, String nodeId, String explorationFile) {
        int times = 0;
        try {
            // A hits value that is null or not a whole number leaves times at 0, so "abc" runs
            // with 0.
            times = Integer.valueOf(hits);
        } catch (Exception e) {}
        return ActionHandler.invoke(dag, RunMode.getRunMode(mode), times, nodeId, explorationFile);
    }

    /**
     * Passes the action and its parameters straight through to ActionHandler.
     */
    public static Object invokeDag(Action action, Object[] params) {
        return ActionHandler.invoke(action, params);
    }

}
