/*
 * Base for service control events; the constructor stores the service id as the EventObject
 * source, which getServiceId casts back.
 */
package com.quarilix.server.base;

import java.util.EventObject;

/**
 * Used to control service Agents.
 */
public abstract class NdServiceControlEvent extends EventObject {

    public NdServiceControlEvent(NdServiceId serviceId) {
        super(serviceId);
    }

    public NdServiceId getServiceId() {
        return (NdServiceId) getSource();
    }
}
