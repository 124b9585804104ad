/*
 * Remote callback that receives one NdExceptionEvent per onException call, which may throw
 * RemoteException over RMI.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.system.NdExceptionEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServerExceptionListener
	extends Remote {

	void onException( NdExceptionEvent exceptionEvent)
		throws RemoteException;

}
