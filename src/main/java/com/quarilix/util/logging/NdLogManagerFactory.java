package com.quarilix.util.logging;

/**
 * Creates the log manager of a server or deployment manager.
 */
public class NdLogManagerFactory {

    public NdLogManager createLogManager() {
        return new NdLogManager();
    }
}
