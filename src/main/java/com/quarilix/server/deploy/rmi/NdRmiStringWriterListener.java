/*
 * Remote callback that receives an NdStringWriterEvent on each flush over RMI; it may throw
 * RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.system.NdStringWriterEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiStringWriterListener extends Remote {

    public void onFlush(NdStringWriterEvent e) throws RemoteException;

}
