/*
 * Remote callback that receives one NdServiceAgentEvent per call; as an RMI Remote type, it may
 * throw RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceAgentEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceAgentListener
	extends Remote {

	void onServiceAgentEvent( NdServiceAgentEvent agentEvent)
		throws RemoteException;

}
