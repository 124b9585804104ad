package com.quarilix.proxy.rpc;

import java.rmi.RemoteException;

/**
 * Remote interface used by the RMI tests.
 */
public interface NdEchoRemote extends NdNativeRemoteObject
{
    String echo(String text) throws RemoteException;
}
