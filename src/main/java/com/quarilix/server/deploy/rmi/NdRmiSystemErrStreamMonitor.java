/*
 * Remote registration point where string-writer callbacks for the error stream are added and
 * removed; either call may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiSystemErrStreamMonitor extends Remote {

    public void addErrStreamListener(NdRmiStringWriterListener listener) throws RemoteException;
    public void removeErrStreamListener(NdRmiStringWriterListener listener) throws RemoteException;

}
