/*
 * Saves a REST configuration through a new InsightDAO when a service of type "REST" is handled.
 */
package com.datastax.insight.agent.ext;

import com.datastax.insight.agent.dao.InsightDAO;
import com.datastax.insight.core.operator.service.ServiceHandler;

public class RESTServiceHandler implements ServiceHandler {
    @Override
    public void handle(String name, String serviceType, Long componentId) {
        // The match is exact and case-sensitive, so other types do nothing, and a null serviceType
        // throws NullPointerException.
        if(serviceType.equals("REST"))
            new InsightDAO().saveRestConfig(name, componentId);
    }
}
