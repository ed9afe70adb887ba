package com.datastax.insight.agent.constants;

/**
 * 流程类型的常量
 */
public class FlowTypeConstants {
    /**
     * 流程可视化
     */
    public static final String VISUALIZATION = "DAG";
}
