package com.quarilix.server.base;

/**
 * A control event to abort a service session.
 */
public class NdServiceAbortSessionEvent extends NdServiceControlEvent {

    /**
     * The service id becomes the event source, so a null id is rejected by EventObject.
     */
    public NdServiceAbortSessionEvent(NdServiceId serviceId) {
        super(serviceId);
    }
}
