package com.quarilix.proxy.rpc;

/**
 * The channel factory used with RMI, where the remote objects carry the calls: it opens no channel
 * of its own.
 */
public class NdDefaultRPCChannelFactory implements NdRPCChannelFactory
{
    /**
     * @param port the port the channels would listen on; 0 for any free port
     */
    public NdDefaultRPCChannelFactory(int port)
    {
    }
}
