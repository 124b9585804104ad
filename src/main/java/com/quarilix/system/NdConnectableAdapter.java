package com.quarilix.system;

/**
 * A component that connects to something outside while it is registered.
 */
public interface NdConnectableAdapter
{
    void connect();

    void disconnect();
}
