/*
 * Remote callback that receives session events, carried as NdServicePrintEvent objects, over RMI;
 * it may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServicePrintEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceSessionListener extends Remote {

    public void onServiceSessionEvent(NdServicePrintEvent e) throws RemoteException;

}
