package com.quarilix.proxy.rpc;

/**
 * The channel factory used with RMI: it only carries the port.
 */
public class NdDefaultRPCChannelFactory implements NdRPCChannelFactory
{
    public NdDefaultRPCChannelFactory(int port)
    {
        this.port = port;
    }

    public int getPort()
    {
        return port;
    }

    private final int port;
}
