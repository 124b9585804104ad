package com.quarilix.proxy.rpc;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An object that can be reached remotely through the native remoting layer. It is an RMI remote
 * interface, so that the methods its subinterfaces declare can be called over RMI.
 */
public interface NdNativeRemoteObject extends Remote
{
    /**
     * Returns normally while the object can be reached.
     */
    void ping() throws RemoteException;
}
