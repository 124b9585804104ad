/*
 * Remote registration point for NdRmiServiceListener callbacks, with paired add and remove calls
 * that may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceMonitor
	extends Remote {

	void addServiceListener( NdRmiServiceListener listener)
		throws RemoteException;

	void removeServiceListener( NdRmiServiceListener listener)
		throws RemoteException;

}
