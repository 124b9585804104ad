/*
 * Remote callback that receives one NdServiceEvent per call, which may throw RemoteException over
 * RMI.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceListener
	extends Remote {

	void onServiceEvent( NdServiceEvent event)
		throws RemoteException;

}
