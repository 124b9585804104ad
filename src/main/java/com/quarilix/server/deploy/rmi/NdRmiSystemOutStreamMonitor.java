/*
 * Remote registration point where string-writer callbacks for the output stream are added and
 * removed; either call may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiSystemOutStreamMonitor extends Remote {

    public void addOutStreamListener(NdRmiStringWriterListener listener) throws RemoteException;
    public void removeOutStreamListener(NdRmiStringWriterListener listener) throws RemoteException;

}
