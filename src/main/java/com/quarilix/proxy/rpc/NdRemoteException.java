package com.quarilix.proxy.rpc;

/**
 * A remote object could not be created, exported or reached.
 */
public class NdRemoteException extends Exception
{
    public NdRemoteException(String message)
    {
        super(message);
    }

    public NdRemoteException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
