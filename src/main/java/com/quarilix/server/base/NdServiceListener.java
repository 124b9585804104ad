package com.quarilix.server.base;

import java.util.EventListener;

/**
 * A listener for service events.
 */
public interface NdServiceListener extends EventListener {

    /**
     * Called with each service event; the agent and exec context in it may be null.
     */
    void onServiceEvent(NdServiceEvent serviceEvent);
}
