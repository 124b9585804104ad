package com.quarilix.server.base;

/**
 * A control event to activate a service session.
 */
public class NdServiceActivateSessionEvent extends NdServiceControlEvent {

    /**
     * The service id becomes the event source, so a null id is rejected by EventObject.
     */
    public NdServiceActivateSessionEvent(NdServiceId serviceId) {
        super(serviceId);
    }
}
