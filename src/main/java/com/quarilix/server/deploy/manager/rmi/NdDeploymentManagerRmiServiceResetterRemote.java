/*
 * Remote contract with the single reset operation, taking a service id and declaring
 * RemoteException as RMI requires.
 */
package com.quarilix.server.deploy.manager.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdDeploymentManagerRmiServiceResetterRemote extends Remote {
    public void resetRemoteService(String serviceId) throws RemoteException;
}
