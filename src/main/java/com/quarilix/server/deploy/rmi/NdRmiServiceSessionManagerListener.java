/*
 * Remote callback that receives session-manager events, carried as NdServiceSessionEvent objects,
 * over RMI; it may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceSessionEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceSessionManagerListener extends Remote {

    public void onServiceSessionManagerEvent(NdServiceSessionEvent e) throws RemoteException;

}
