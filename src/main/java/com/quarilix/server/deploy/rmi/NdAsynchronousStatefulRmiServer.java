/*
 * Remote interface, callable over Java RMI, for opening sessions on a named service, invoking
 * them, reading their events and ending them. Every method throws RemoteException, so callers must
 * handle failed remote calls. Both createSession overloads return a String, and most other methods
 * take a String session token.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdAsynchronousStatefulRmiServer
	extends Remote {

	String createSession( String serviceName
						, String clientContext)
		throws RemoteException;

	String createSession( String serviceName)
		throws RemoteException;

	Object invokeSession( String sessionToken
						, Object[] arguments)
		throws RemoteException;

	/**
	 * Like the overload above, but passes a service operation name along with the argument array.
	 */
	Object invokeSession( String sessionToken
						, String serviceOperationName
						, Object[] arguments)
		throws RemoteException;

	String continueSession( String sessionToken)
		throws RemoteException;

	Object getNextSessionEvent( String sessionToken)
		throws RemoteException;

	Object getNextSessionEvent( String sessionToken
							  , long timeoutInMilliseconds)
		throws RemoteException;

	void terminateSession( String sessionToken)
		throws RemoteException;

	void abortSession( String sessionToken)
		throws RemoteException;

	void resetService( String serviceName)
		throws RemoteException;

	void shutdown()
		throws RemoteException;

}
