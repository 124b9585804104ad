/*
 * Runs a stateless server behind RMI: the constructor creates a monitored stateless server by
 * name, reads its configuration options, creates an RMI registry on the configured port, binds
 * this object in it and may build an authorizer by reflection. Remote calls are forwarded to the
 * wrapped server, and any failure comes back as a RemoteException whose cause is the original
 * exception. Connect, invoke, reset and shutdown calls first pass an authorization check; the
 * query and wait calls do not. A connection count guarded by this object's lock decides when a
 * shutdown call actually stops the wrapped server. If construction fails, the export, the registry
 * and the wrapped server are released.
 */
package com.quarilix.server.deploy.rmi.jni;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdConfigOption;
import com.quarilix.server.deploy.NdMonitoredStatelessServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class NdRmiJniStatelessServerBase extends UnicastRemoteObject
	implements NdRmiJniStatelessServer {
    
    /**
     * Wrapped server that every remote call is forwarded to; it stays null only if its creation
     * failed, which releaseAfterFailedStart checks.
     */
    private NdMonitoredStatelessServer server;
    
    /**
     * Creates a new registry in this JVM on the given port and binds this object under the given
     * name, replacing any earlier binding of that name. If createRegistry cannot use the port it
     * throws, so the constructor fails and releases what it has.
     */
    private void exportToRegistry(String hostName, int aPort)
	throws RemoteException {
	
	registry = LocateRegistry.createRegistry(aPort);
	registry.rebind(hostName, this);
    }
    
    /**
     * Undoes a partial start: the remote export that UnicastRemoteObject's constructor already
     * made, the registry if one was created, then the wrapped server. Each step swallows its own
     * exception so that one failure neither stops the later steps nor hides the constructor's
     * original exception.
     */
    private void releaseAfterFailedStart() {
	
	try {
	    UnicastRemoteObject.unexportObject(this, true);
	} catch (Exception e) {
	}
	
	if (registry != null) {
	    try {
		UnicastRemoteObject.unexportObject(registry, true);
	    } catch (Exception e) {
	    }
	}
	
	if (server != null) {
	    try {
		server.shutdown();
	    } catch (Exception e) {
	    }
	}
    }
    
    /**
     * Builds the authorizer by reflection and stores it in the field. It takes the first public
     * constructor that has as many parameters as there are options and that accepts the class of
     * every non-null option, as judged by NdBaseObject.isAssignableFrom; a null option matches any
     * parameter. getConstructors returns constructors in no specified order, so when several
     * match, the choice is not fixed. Every failure becomes an NdLocalServerRuntimeException
     * carrying the server id.
     */
    private void loadAuthorizer(String authorizerClass, String[] options) {
	
	Class authorizerProxyClass = null;
	
	try {
	    
	    authorizerProxyClass = Class.forName(authorizerClass);
	    
	} catch (ClassNotFoundException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  server.getServerId(),
		  NdStrings.formatOne("CouldNotLoadClass", authorizerClass),
		  e);
	}
	
	Constructor msgMatchClassConstructor[] = authorizerProxyClass.getConstructors();
	
	Constructor desiredConstructor = null;
	
	for (int i = 0; i < msgMatchClassConstructor.length; i++) {
	    
	    Class paramTypes[] = msgMatchClassConstructor[i].getParameterTypes();
	    
	    // Example: with options {"k"}, only one-parameter constructors are checked further.
	    if (paramTypes.length != options.length) continue;
	    
	    // found a constructor with the correct number of arguments
	    
	    boolean typesMatch = true;
	    int j;
	    
	    for (j = 0; j < options.length; j++) {
		if (options[j] == null) continue;
		typesMatch = NdBaseObject.isAssignableFrom(paramTypes[j], options[j].getClass());
		if (!typesMatch) break;
	    }
	    
	    if (typesMatch) {
		
		desiredConstructor = msgMatchClassConstructor[i];
		break;
	    }
	}
	
	if (desiredConstructor == null) {
	    
	    throw new NdLocalServerRuntimeException(
		  server.getServerId(),
		  NdStrings.formatTwo("CouldNotFindConstructor",
				      authorizerClass,
				      "" + options.length));
	} // if (desiredConstructor == null)
	
	try {
	    
	    // The String array serves as the argument array itself, so each option becomes one
	    // constructor argument.
	    authorizer = (NdRmiJniAuthorizer)desiredConstructor.newInstance(options);
	    
	} catch (InvocationTargetException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  server.getServerId(),
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	} catch (InstantiationException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  server.getServerId(),
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	} catch (IllegalAccessException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  server.getServerId(),
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	} catch (RuntimeException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  server.getServerId(),
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	}
	
    }
    
    /**
     * Throws RemoteException when no usable connection option exists. started turns true only
     * after the registry export and the authorizer load have both succeeded. Any exception thrown
     * along the way, including unchecked ones such as a non-numeric port, leaves it false, and the
     * finally block then releases what was acquired.
     */
    public NdRmiJniStatelessServerBase(String serverName)
	throws RemoteException {
	
	boolean started = false;
	try {
	    server = NdMonitoredStatelessServer.createMonitoredStatelessServer(serverName);
	    boolean connectionOptionFound = false;
	    
	    NdConfigOption options[] =server.getServerConfig().getConfigOption();
	    int i;
	    
	    if (options != null) {
		
		String connectionOptionName = NdStrings.getString("ConnectionOption");
		
		for (i = 0; i < options.length; i++) {
		    
		    if (connectionOptionName.equals(options[i].getName())) {
			
			String optionValues[] = options[i].getOptionValue();
			
			// A connection option needs at least four values; shorter ones are skipped and the
			// search goes on. Value 0 is the binding name and value 2 is the registry port.
			if ((optionValues == null) || (optionValues.length <= 3)) {
			    
			    continue;
			}
			
			// The break that follows means only the first usable connection option is exported.
			exportToRegistry(optionValues[0], Integer.parseInt(optionValues[2]));
			
			connectionOptionFound = true;
			break;
		    }
		}
		
		// load the authorization option
		
		String authOptionName = NdStrings.getString("AuthorizationOption");
		
		for (i = 0; i < options.length; i++) {
		    
		    if (authOptionName.equals(options[i].getName())) {
			
			String optionValues[] = options[i].getOptionValue();
			
			// An authorization option needs a class name and at least one constructor argument;
			// for {className, "k"} the arguments become {"k"}.
			if ((optionValues == null) || (optionValues.length <= 1)) {
			    
			    continue;
			}
			
			String authClass = optionValues[0];
			
			String authClassArgs[] = new String[optionValues.length - 1];
			
			System.arraycopy(optionValues, 1, authClassArgs, 0, optionValues.length - 1);
			
			loadAuthorizer(authClass, authClassArgs);
			break;
		    }
		}
		
	    }
	    
	    // Reaching this line means every earlier step succeeded, so started depends only on
	    // whether a connection option was found.
	    started = connectionOptionFound;
	    if (connectionOptionFound == false) {
		
		throw new RemoteException(
		      NdStrings.formatOne("MissingConnectionOption",
					  NdStrings.getString("ConnectionOption")));
		
	    }
	    
	} catch(NdLocalServerException e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	} finally {
	    if (!started) {
		releaseAfterFailedStart();
	    }
	}
    }
    
    /**
     * With no authorizer configured, no check is made. Otherwise the authorizer must turn the
     * value the proxy encrypted into something non-null, or the call is refused.
     */
    private void checkAuthorization(Serializable authorization) throws RemoteException {
	
	if (authorizer != null) {
	    
	    if (authorizer.decryptAuthorization(authorization) == null) {
		
		throw new RemoteException(NdStrings.getString("NotAuthorized"));
	    }
	}
    }
    
    public void connect(Serializable authorization) throws RemoteException {
	
	checkAuthorization(authorization);
	
	// The count is guarded by this object's lock because RMI may run calls from several clients on
	// different threads.
	synchronized(this) {
	    
	    connectionCount++;
	}
	
    }
    
    public Object invokeService(
	Serializable authorization,
	String serviceName,
	String serviceSession,
	Object args[])
	throws RemoteException {
	
	checkAuthorization(authorization);
	
	try {
	    // Each failure is wrapped with the original as its cause, which the proxy reads back from
	    // the detail field to rethrow the checked type.
	    return server.invokeService(serviceName, serviceSession, args);
	    
	} catch (NdLocalServerException e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	} catch (NdServiceSessionException e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	} catch (NdServiceException e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
    }
    
    public void resetService(Serializable authorization, String serviceName) throws RemoteException {
	
	checkAuthorization(authorization);
	
	try {
	    
	    server.resetService(serviceName);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
    }
    
    public void shutdown(Serializable authorization) throws RemoteException {
	
	checkAuthorization(authorization);
	
	try {
	    
	    boolean shutdownServer = false;
	    
	    // Only the call that brings the count to zero stops the wrapped server, and it does so
	    // outside the lock. Example: after two connects, the first shutdown leaves 1 and returns,
	    // and the second reaches 0 and stops the server.
	    synchronized(this) {
		
		connectionCount--;
		
		if (connectionCount == 0) {
		    
		    shutdownServer = true;
		}
	    }
	    
	    if (shutdownServer == true) {
		
		server.shutdown();
		
	    }
	    
	} catch(Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);

	}
    }
    
    /**
     * This and the query and wait calls below skip the authorization check and only forward and
     * wrap.
     */
    public NdServerId getServerId() throws RemoteException {	
	try {
	    
	    return server.getServerId();
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
    }
    
    public String[] getServiceNames() throws RemoteException {
	
	try {
	    
	    return server.getServiceNames();
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
	
    }
    
    public void waitForServiceInitialization(String serviceName, long millis)
	throws RemoteException {
	
	try {
	    
	    server.waitForServiceInitialization(serviceName, millis);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}	
    }
    
    public void waitForServiceInitialization(String serviceName)
	throws RemoteException {
	
	try {
	    
	    server.waitForServiceInitialization(serviceName);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
	
    }
    
    public void resetServiceAndWaitForReset(Serializable authorization,
					    String serviceName,
					    long millis)
	throws RemoteException {
	
	checkAuthorization(authorization);
	
	try {
	    
	    server.resetServiceAndWaitForReset(serviceName, millis);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
    }
    
    public void resetServiceAndWaitForReset(Serializable authorization, String serviceName)
	throws RemoteException {
	
	checkAuthorization(authorization);
	
	try {
	    
	    server.resetServiceAndWaitForReset(serviceName);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
    }
    
    public Throwable getNextException() throws RemoteException {
	
	try {
	    
	    return server.getNextException();
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	}
	
    }
    
    public String getServiceState(String serviceName)
	throws RemoteException {
	
	try {
	    
	    return server.getServiceState(serviceName);
	    
	} catch (Exception e) {
	    
	    throw new RemoteException(e.getMessage(), e);
	    
	} 
    }
    
    /**
     * Starts the server named by the first argument; any failure, including a missing argument, is
     * printed rather than rethrown.
     */
    public static void main(String args[]) {
	
	try {
	    
	    NdRmiJniStatelessServerBase serverBase = 
		new NdRmiJniStatelessServerBase(args[0]);
	    
	} catch(Exception e) {
	    
	    e.printStackTrace();
	} 
    }
    
    /**
     * Number of open connections, changed by connect and shutdown and touched only under this
     * object's lock.
     */
    private int connectionCount = 0;

    /**
     * Null means no authorization option was configured, so checkAuthorization lets every call
     * through.
     */
    private NdRmiJniAuthorizer authorizer = null;

    /**
     * Set by exportToRegistry; it stays null if the start failed before the export.
     */
    private Registry registry;
    
}
