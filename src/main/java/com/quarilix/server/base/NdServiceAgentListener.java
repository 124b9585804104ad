package com.quarilix.server.base;

import java.util.EventListener;

/**
 * An agent listener can be registered and will receive notification of agent
 * events.
 */
public interface NdServiceAgentListener extends EventListener {

    /**
     * Called with the agent event; the event carries the service, session and client context ids.
     */
    void onServiceAgentEvent(NdServiceAgentEvent evt);

}
