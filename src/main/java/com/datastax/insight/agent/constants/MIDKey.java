/*
 * String keys naming the model-manage and DAG-metrics management objects.
 */
package com.datastax.insight.agent.constants;

/**
 * 管理对象的M对象主键
 */
public class MIDKey {
    public static final String M_MODEL_MANAGER = "d_model_manage";
    public static final String M_DAG_METRICS = "d_dag_metrics";
}
