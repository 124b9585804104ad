package com.quarilix.proxy.rpc;

/**
 * Opens the channels of remote procedure calls made to a client (for example a debugger).
 */
public interface NdRPCChannelFactory
{
}
