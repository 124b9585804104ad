/*
 * Remote registration point for NdRmiServiceAgentListener callbacks, with paired add and remove
 * calls that may throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceAgentMonitor
	extends Remote {

	void addServiceAgentListener( NdRmiServiceAgentListener listener)
		throws RemoteException;

	void removeServiceAgentListener( NdRmiServiceAgentListener listener)
		throws RemoteException;

}
