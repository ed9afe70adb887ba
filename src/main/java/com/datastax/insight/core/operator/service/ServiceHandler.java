/*
 * Receives a service name, its type and the id of the component to serve.
 */
package com.datastax.insight.core.operator.service;

public interface ServiceHandler {
    public void handle(String serviceName, String serviceType, Long componentId);
}
