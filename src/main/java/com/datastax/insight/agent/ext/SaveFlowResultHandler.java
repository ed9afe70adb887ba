/*
 * Handles method calls for flow results by calling the named class and method through reflection,
 * passing the parameter type names and arguments on as given.
 */
package com.datastax.insight.agent.ext;

import com.datastax.insight.core.handler.InsightHandler;
import com.datastax.util.lang.ReflectUtil;

/**
 * 存储流程数据运行结果的method处理器
 */
public class SaveFlowResultHandler implements InsightHandler {


    @Override
    public Object handler(String className, String methodName, String[] parametersType, Object[] parameters) {

        // The value from ReflectUtil is returned as it is.
        return ReflectUtil.invokeMethod(className, methodName, parametersType, parameters);


    }
}
