package com.quarilix.server.base;

/**
 * <code>ServerReference</code> is a mutable holder of a reference to a server.
 */
public class ServerReference {

    private NdServer server;

    public ServerReference(NdServer server) {
        this.server = server;
    }

    public NdServer getServer() {
        return server;
    }

    public void setServer(NdServer server) {
        this.server = server;
    }
}
