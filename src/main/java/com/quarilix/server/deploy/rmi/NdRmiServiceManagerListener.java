/*
 * Remote callback that receives one NdServiceManagerEvent per call; the call may throw
 * RemoteException over RMI.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceManagerEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceManagerListener
	extends Remote {

	void onServiceManagerEvent( NdServiceManagerEvent managerEvent) throws RemoteException;

}
