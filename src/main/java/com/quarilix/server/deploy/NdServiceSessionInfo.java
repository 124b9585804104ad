package com.quarilix.server.deploy;

import java.io.Serializable;

/**
 * A class that encapsulates information on a persistent session.
 *
 */
public class NdServiceSessionInfo implements Serializable {
    /**
     * Package-private, so only this package creates instances. The values are stored as given,
     * including null, and cannot change afterwards because there are no setters.
     */
    NdServiceSessionInfo(String serviceName,
                         String persistentSessionId,
                         String clientContextId) {
        this.persistentSessionId = persistentSessionId;
        this.serviceName = serviceName;
        this.clientContextId = clientContextId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getPersistentSessionId() {
        return persistentSessionId;
    }

    public String getClientContextId() {
        return clientContextId;
    }

    /**
     * The name of the service associated with this session.
     */
    private String serviceName;

    /**
     * The persistent session identifier for this session.
     */
    private String persistentSessionId;

    /**
     * The client context identifier for this session.
     */
    private String clientContextId;

}
