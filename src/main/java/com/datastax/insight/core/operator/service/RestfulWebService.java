/*
 * Routes named service requests to one handler held in a static field that every caller shares;
 * rest fixes the type to REST.
 */
package com.datastax.insight.core.operator.service;

import com.datastax.insight.spec.Operator;

public class RestfulWebService implements Operator {

    public static final String REST_SERVICE = "REST";

    private static ServiceHandler serviceHandler;

    public static void setServiceHandler(ServiceHandler handler) {
        RestfulWebService.serviceHandler = handler;
    }

    /**
     * setServiceHandler must run first, because with no handler set this call throws
     * NullPointerException.
     */
    public static void service(String name, String serviceType, Long componentId) {
        serviceHandler.handle(name, serviceType, componentId);
    }

    public static void rest(String name, Long componentId) {
        service(name, REST_SERVICE, componentId);
    }

}
