/*
 * Remote registration point where session listener callbacks are added and removed over RMI; both
 * calls may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceSessionMonitor extends Remote {

    public void addServiceSessionListener(NdRmiServiceSessionListener listener) throws RemoteException;
    public void removeServiceSessionListener(NdRmiServiceSessionListener listener) throws RemoteException;

}
