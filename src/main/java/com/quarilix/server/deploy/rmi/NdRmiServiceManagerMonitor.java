/*
 * Remote registration point for NdRmiServiceManagerListener callbacks, with paired add and remove
 * calls that may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceManagerMonitor
	extends Remote {

	void addServiceManagerListener( NdRmiServiceManagerListener listener)
		throws RemoteException;

	void removeServiceManagerListener( NdRmiServiceManagerListener listener)
		throws RemoteException;

}
