/*
 * Remote registration point where session-manager listener callbacks are added and removed over
 * RMI; either call may fail with RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceSessionManagerMonitor extends Remote {

    public void addServiceSessionManagerListener(NdRmiServiceSessionManagerListener listener) throws RemoteException;
    public void removeServiceSessionManagerListener(NdRmiServiceSessionManagerListener listener) throws RemoteException;

}
