/*
 * Remote registration point where NdRmiServerExceptionListener callbacks are added and removed;
 * both calls may fail with RemoteException over RMI.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServerExceptionMonitor
	extends Remote {

	void addServerExceptionListener( NdRmiServerExceptionListener listener)
		throws RemoteException;

	void removeServerExceptionListener( NdRmiServerExceptionListener listener)
		throws RemoteException;

}
