package com.quarilix.server.config;

import java.io.Serializable;

/**
 * Classes implementing this interface supply a service
 * session state as a byte array.
 */
public interface NdServiceSessionStateLoader extends Serializable {
    /**
     * Loaders are Serializable; the shown ones keep only strings, not the config.
     */
    byte[] getSessionState();
}
