package com.quarilix.server.base;

import java.util.EventListener;

/**
 * A listener for service manager events.
 */
public interface NdServiceManagerListener extends EventListener {

    /**
     * Called with each service manager event; its service id may be null.
     */
    void onServiceManagerEvent(NdServiceManagerEvent serviceEvent);
}
