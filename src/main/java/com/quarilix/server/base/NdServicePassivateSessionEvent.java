package com.quarilix.server.base;

/**
 * A control event to passivate a service session.
 */
public class NdServicePassivateSessionEvent extends NdServiceControlEvent {

    /**
     * The service id becomes the event source, so a null id is rejected by EventObject.
     */
    public NdServicePassivateSessionEvent(NdServiceId serviceId) {
        super(serviceId);
    }
}
