/*
 * Contract for a FAC connection: connect may throw NdFACConnectionException, and implementations
 * report whether it opened, its URL and token.
 */
package com.quarilix.server.deploy.dmp;

/**
 * <code>NdFACConnectionManager</code> manages a connection to FAC.
 */
public interface NdFACConnectionManager {

    static final String TOKEN_CANCELLED = "CANCELLED";

    void connect() throws NdFACConnectionException;

    void disconnect();

    boolean wasConnectionOpened();

    String getUrl();

    String getToken();
}
