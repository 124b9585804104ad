/*
 * Remote registration point where question listener callbacks are added and removed over RMI; both
 * calls may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceQuestionsMonitor extends Remote {

    public void addServiceQuestionsListener(NdRmiServiceQuestionsListener listener) throws RemoteException;
    public void removeServiceQuestionsListener(NdRmiServiceQuestionsListener listener) throws RemoteException;

}
