package com.quarilix.proxy.rpc;

public abstract class NdRPCChannelFactoryFactory
{
    /**
     * @param port the port the channels listen on; 0 for any free port
     */
    public abstract NdRPCChannelFactory newRPCChannelFactory(int port) throws NdRemoteException;
}
