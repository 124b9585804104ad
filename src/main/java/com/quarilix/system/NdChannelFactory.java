/*
 * Each call returns a new, empty channel, so no channel is shared between callers.
 */
package com.quarilix.system;

public class NdChannelFactory
{
    public static NdAsynchronousChannel newNdAsynchronousChannel()
    {
        return new NdAsynchronousChannel();
    }
}
