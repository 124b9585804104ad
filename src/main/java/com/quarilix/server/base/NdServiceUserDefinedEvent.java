package com.quarilix.server.base;

import com.quarilix.util.NdUserDefinedEvent;

/**
 * Adds the service, session and client context ids to a user-defined event, so routers can deliver
 * it by session or client context.
 */
public class NdServiceUserDefinedEvent extends NdUserDefinedEvent {

    /**
     * All three ids are final, so they cannot change after the event is built.
     */
    private final NdServiceId serviceId;
    private final NdServiceSessionId serviceSessionId;
    private final String clientContextId;

    public NdServiceUserDefinedEvent(
        NdServiceId serviceId,
        NdServiceSessionId serviceSessionId,
        String clientContextId,
        String type,
        String name,
        Object source)
    {
        super(serviceId, type, name, source);
        this.serviceId        = serviceId;
        this.serviceSessionId = serviceSessionId;
        this.clientContextId  = clientContextId;
    }

    /**
     * Service ID of the service that fired this event.
     * @return The service ID.
     */
    public NdServiceId getServiceId() {
        return serviceId;
    }

    /**
     * Session ID of the session that fired this event.
     * @return The session ID.
     */
    public NdServiceSessionId getServiceSessionId() {
        return serviceSessionId;
    }

    /**
     * Client context ID of the agent that fired this event.
     *
     * @return The client context ID.
     */
    public String getClientContextId() {
        return clientContextId;
    }
}
