/*
 * Client side of the RMI stateless server: the constructor loads the named server's configuration,
 * looks the remote object up in the registry that the connection option names, sets up an
 * authorizer and calls connect on the remote object. Each later call forwards to the remote
 * object. The calls that need authorization send the value from getAuthorization after it passes
 * through the authorizer's encryptAuthorization. A RemoteException is unwrapped through its detail
 * field, so server-side exceptions of the declared checked types reach the caller with their own
 * type. Anything else is wrapped in NdLocalServerException, or in its runtime variant for methods
 * that declare no checked exceptions.
 */
package com.quarilix.server.deploy.rmi.jni;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdConfigOption;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class NdRmiJniStatelessServerProxy {
    
    /**
     * Stub returned by the registry lookup; the constructor throws if it stays null, so every
     * method can rely on it.
     */
    private NdRmiJniStatelessServer remoteServer;
    
    private NdServerId serverId;
    
    private Serializable authorization = null;
    
    /**
     * Gets a registry reference for host lookupString and the given port, then looks up the object
     * bound under hostName. getRegistry does not contact the registry, so a registry that cannot
     * be reached shows up as a failure of lookup; every failure is reported as
     * CouldNotLocateServer.
     */
    private NdRmiJniStatelessServer lookupServer(String hostName,
						 String lookupString,						 
						 int port)
	throws NdLocalServerException {
	
	Registry registry = null;
	
	try {
	    
	    registry = LocateRegistry.getRegistry(lookupString, port);
	    
	    return (NdRmiJniStatelessServer)registry.lookup(hostName);
	    
	} catch (Exception e) {
	    
	    throw new NdLocalServerException(
		   serverId,
		   NdStrings.formatOne("CouldNotLocateServer", serverId));
	}
    }
    
    /**
     * Plain value sent with each authorized call before encryption; because it is protected and
     * not final, a subclass can override it to supply its own value.
     */
    protected Object getAuthorization() {
	
	return NdStrings.getString("DefaultKey");
    }
    
    /**
     * Set by loadAuthorizer or by the pass-through fallback in the constructor, so it is never
     * null once construction succeeds.
     */
    private NdRmiJniAuthorizer authorizer;
    
    /**
     * Returns the cached authorizer if one exists; otherwise it builds one by reflection in the
     * same way the server does, taking the first public constructor whose parameter count equals
     * the number of options and whose parameters accept each non-null option. It is synchronized
     * so that concurrent callers cannot build two instances. Failures throw the unchecked
     * NdLocalServerRuntimeException.
     */
    private synchronized NdRmiJniAuthorizer loadAuthorizer(String authorizerClass,
						     String[] options)
	throws NdLocalServerException {
	
	if (authorizer != null) return authorizer;
	
	Class authorizerProxyClass = null;
	
	try {
	    
	    authorizerProxyClass = Class.forName(authorizerClass);
	    
	} catch (ClassNotFoundException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatOne("CouldNotLoadClass", authorizerClass),
		  e);
	}
	
	Constructor msgMatchClassConstructor[] = authorizerProxyClass.getConstructors();
	
	Constructor desiredConstructor = null;
	
	for (int i = 0; i < msgMatchClassConstructor.length; i++) {
	    
	    Class paramTypes[] = msgMatchClassConstructor[i].getParameterTypes();
	    
	    // Example: two options need a two-parameter constructor, and a null option matches any
	    // parameter type.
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
		  serverId,
		  NdStrings.formatTwo("CouldNotFindConstructor",
				      authorizerClass,
				      "" + options.length));
	} // if (desiredConstructor == null)
	
	try {
	    
	    // Passing the String array makes each option one constructor argument.
	    authorizer = (NdRmiJniAuthorizer)desiredConstructor.newInstance(options);
	    
	} catch (InvocationTargetException e) {
		    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	} catch (InstantiationException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	} catch (IllegalAccessException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	    
	} catch (Exception e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatOne("CouldNotInstantiateClass", authorizerClass),
		  e);
	}
	
	return authorizer;
    }
    
    /**
     * Throws NdLocalServerException when loading the configuration fails with NdServerException,
     * when no usable connection option is found, or when connect fails. serverId is built first so
     * that every one of these messages can name the server.
     */
    public NdRmiJniStatelessServerProxy(String serverName)
	throws NdLocalServerException {
	
	serverId = new NdServerId(serverName);
	
	NdServerConfig config = null;
	
	try {
	    
	    config =
		NdServerConfigLoader.getDefaultServerConfigLoader().load(serverName);
	    
	} catch (NdServerException e) {
	    
	    throw new NdLocalServerException(serverId, e);
	    
	}
	
	boolean connectionOptionFound = false;
	String remoteServerInterfaceName = "";
	
	NdConfigOption options[] = config.getConfigOption();
	
	int i;
	
	if (options != null) {
	    
	    String connectionOptionName = NdStrings.getString("ConnectionOption");
	    
	    for (i = 0; i < options.length; i++) {
		
		if (connectionOptionName.equals(options[i].getName())) {
		    
		    String optionValues[] = options[i].getOptionValue();
		    
		    // Uses the same layout the server reads: at least four values, with value 0 the bound
		    // name, value 1 the registry host and value 2 the port. Shorter options are skipped. A
		    // non-numeric port throws NumberFormatException out of the constructor, and a failed
		    // lookup throws without trying later options.
		    if ((optionValues == null) || (optionValues.length <= 3)){
			
			continue;
		    }
		    
		    remoteServer = 
			lookupServer(optionValues[0],
				     optionValues[1],
				     Integer.parseInt(optionValues[2]));
		    
		    break;
		}
	    }
	    
	    // load the authorization option
	    
	    String authOptionName = NdStrings.getString("AuthorizationOption");
	    
	    // An authorization option is a class name followed by at least one constructor argument;
	    // the server accepts calls only if its own authorizer decrypts what this one encrypts to
	    // something non-null.
	    for (i = 0; i < options.length; i++) {
		
		if (authOptionName.equals(options[i].getName())) {
		    
		    String optionValues[] = options[i].getOptionValue();
		    
		    if ((optionValues == null) || (optionValues.length <= 1)) {
			
			continue;
		    }
		    
		    String authClass = optionValues[0];
		    
		    String authClassArgs[] = new String[optionValues.length - 1];
		    
		    System.arraycopy(optionValues, 1, authClassArgs, 0, optionValues.length - 1);
		    
		    authorizer = loadAuthorizer(authClass, authClassArgs);
		    break;
		}
	    }
	} // if (options != null)
	
	// remoteServer stays null when there are no options or when none qualifies.
	if (remoteServer == null) {
	    
	    throw new NdLocalServerException(
		      serverId,
		      NdStrings.formatOne("MissingConnectionOption",
					  NdStrings.getString("ConnectionOption")));
	}
	
	// without an authorization option the authorization is sent as it is
	
	if (authorizer == null) {
	    
	    // The value from getAuthorization is sent unchanged; the cast needs getAuthorization to
	    // return a Serializable object, which the default String is.
	    authorizer = new NdRmiJniAuthorizer() {
		public Serializable encryptAuthorization(Object authorization) { return (Serializable)authorization; }
		public Object decryptAuthorization(Serializable input) { return input; }
	    };
	}
	
	// connect to the remote server using the generated authorization code
	
	try {
	    
	    // The server counts this connect, and a later shutdown on this proxy decrements that
	    // count.
	    remoteServer.connect(authorizer.encryptAuthorization(getAuthorization()));
	    
	} catch (RemoteException e) {
	    
	    // The server wraps its exceptions as the cause of a RemoteException, and detail holds that
	    // cause.
	    Throwable cause = e.detail;
	    
	    if (cause instanceof NdLocalServerException) {
		
		throw (NdLocalServerException)cause;
	    }
	    
	    throw new NdLocalServerException(
		      serverId,
		      NdStrings.formatTwo(
			"CouldNotConnectToServer",
			serverId, e),
		      e);
	}
    }
    
    /**
     * Sends a freshly encrypted authorization on every call, because the server checks each call
     * separately.
     */
    public Object invokeService(String serviceName,
				String serviceSession,
				Object args[])
	throws NdLocalServerException,
	       NdServiceSessionException,
	       NdServiceException {
	
	Object result = null;
	
	try {
	    
	    result =  remoteServer.invokeService(
				     authorizer.encryptAuthorization(getAuthorization()),
				     serviceName,
				     serviceSession,
				     args);
	} catch (RemoteException e) {
	    
	    Throwable cause = e.detail;
	    
	    // Each of the three declared checked types is rethrown unchanged; any other cause, or a
	    // transport failure without such a cause, is wrapped together with the service name and
	    // server id.
	    if (cause instanceof NdLocalServerException) {
		
		throw (NdLocalServerException)cause;
		
	    } else if (cause instanceof NdServiceSessionException) {
		
		throw (NdServiceSessionException)cause; 
		
	    } else if (cause instanceof NdServiceException) {
		
		throw (NdServiceException)cause; 
	    }
	    
	    throw new NdLocalServerException(
		      serverId,
		      NdStrings.formatThree("CouldNotInvoke",
					    serviceName,
					    serverId, 
					    e),
		      e);
	}
	
	return result;
	
    }
    
    /**
     * Invokes without a session by passing null as serviceSession.
     */
    public Object invokeService(String serviceName, Object args[])
	throws NdLocalServerException,
	       NdServiceSessionException,
	       NdServiceException {
	
	return invokeService(serviceName, null, args);
    }
    
    /**
     * Declares no checked exceptions, so RMI failures surface as NdLocalServerRuntimeException;
     * shutdown, getServiceNames, getNextException and getServiceState handle failures the same
     * way.
     */
    public void resetService(String serviceName) {
	
	try {
	    
	    remoteServer.resetService(authorizer.encryptAuthorization(getAuthorization()),
				      serviceName);
	    
	} catch (RemoteException e) {
	    
	    throw new NdLocalServerRuntimeException(
		      serverId,
		      NdStrings.formatThree("CouldNotReset", serviceName, serverId, e),
		      e);
	}
    }
    
    /**
     * The wrapped server stops only once every connect counted on the server side has been matched
     * by a shutdown.
     */
    public void shutdown() {
	
	try {
	    
	    remoteServer.shutdown(authorizer.encryptAuthorization(getAuthorization()));
	    
	} catch (RemoteException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatTwo(
		    "CouldNotShutdown",
		    serverId, e),
		  e);
	}
    }
    
    /**
     * Returns the id built from the server name without making a remote call.
     */
    public NdServerId getServerId() { return serverId; }
    
    public String[] getServiceNames() {
	
	try {
	    
	    return remoteServer.getServiceNames();
	    
	} catch (RemoteException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatTwo(
		    "CouldNotGetServiceNames",
		    serverId, e),
		  e);
	}
	
    }
    
    /**
     * Also unwraps InterruptedException, so an interrupted wait on the server side reaches the
     * caller as an interrupt.
     */
    public void waitForServiceInitialization(String serviceName,
					     long millis)
	throws NdLocalServerException,
	       NdServiceException,
	       InterruptedException {
	
	try {
	    
	    remoteServer.waitForServiceInitialization(serviceName, millis);
	    
	} catch (RemoteException e) {
	    
	    Throwable cause = e.detail;
	    
	    if (cause instanceof NdLocalServerException) {
		
		throw (NdLocalServerException)cause;
		
	    } else if (cause instanceof NdServiceException) {
		
		throw (NdServiceException)cause;
		
	    } else if (cause instanceof InterruptedException) {
		
		throw (InterruptedException)cause;
	    }
	    
	    throw new NdLocalServerException(
		  serverId,
		  NdStrings.formatThree("CouldNotWaitForServiceInitialization",
					serviceName,
					serverId, 
					e),
		  e);
	}
	
    }
    
    /**
     * Uses the same unwrapping as the timed variant.
     */
    public void waitForServiceInitialization(String serviceName)
	throws NdLocalServerException,
	       NdServiceException,
	       InterruptedException {
	
	try {
	    
	    remoteServer.waitForServiceInitialization(serviceName);
	    
	} catch (RemoteException e) {
	    
	    Throwable cause = e.detail;
	    
	    if (cause instanceof NdLocalServerException) {
		
		throw (NdLocalServerException)cause;
		
	    } else if (cause instanceof NdServiceException) {
		
		throw (NdServiceException)cause;
		
	    } else if (cause instanceof InterruptedException) {
		
		throw (InterruptedException)cause;
	    }

	    
	    throw new NdLocalServerException(
		  serverId,
		  NdStrings.formatThree("CouldNotWaitForServiceInitialization",
					serviceName,
					serverId, 
					e),
		  e);
	}
    }
    
    /**
     * Sends an encrypted authorization like resetService; a cause of one of the three declared
     * types is rethrown, and anything else is wrapped as CouldNotResetServiceAndWait.
     */
    public void resetServiceAndWaitForReset(Serializable authorization,
					    String serviceName,
					    long millis)
	throws NdLocalServerException,
	       NdServiceException,
	       InterruptedException {
	
	try {
	    
	    remoteServer.resetServiceAndWaitForReset(
			       authorizer.encryptAuthorization(getAuthorization()),
			       serviceName,
			       millis);
	    
	} catch (RemoteException e) {
	    
	    Throwable cause = e.detail;
	    
	    if (cause instanceof NdLocalServerException) {
		
		throw (NdLocalServerException)cause;
		
	    } else if (cause instanceof NdServiceException) {
		
		throw (NdServiceException)cause;
		
	    } else if (cause instanceof InterruptedException) {
		
		throw (InterruptedException)cause;
	    }
	    
	    throw new NdLocalServerException(
		  serverId,
		  NdStrings.formatThree("CouldNotResetServiceAndWait",
					serviceName,
					serverId, 
					e),
		  e);
	}       
    }
    
    /**
     * Uses the same authorization and unwrapping as the timed variant.
     */
    public void resetServiceAndWaitForReset(Serializable authorization,
					    String serviceName)
	throws NdLocalServerException, NdServiceException, InterruptedException {
	
	try {
	    
	    remoteServer.resetServiceAndWaitForReset(
			       authorizer.encryptAuthorization(getAuthorization()),
			       serviceName);
	    
	} catch (RemoteException e) {
	    
	    Throwable cause = e.detail;
	    
	    if (cause instanceof NdLocalServerException) {
		
		throw (NdLocalServerException)cause;
		
	    } else if (cause instanceof NdServiceException) {
		
		throw (NdServiceException)cause;
		
	    } else if (cause instanceof InterruptedException) {
		
		throw (InterruptedException)cause;
	    }
	    
	    throw new NdLocalServerException(
		  serverId,
		  NdStrings.formatThree("CouldNotResetServiceAndWait",
					serviceName,
					serverId, 
					e),
		  e);
	}
    }
    
    public Throwable getNextException() {
	
	try {
	    
	    return remoteServer.getNextException();
	    
	} catch (RemoteException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatTwo(
		    "CouldNotGetNextException",
		    serverId, e),
		  e);
	}
	
    }
    
    public String getServiceState(String serviceName) {
	
	try {
	    
	    return remoteServer.getServiceState(serviceName);
	    
	} catch (RemoteException e) {
	    
	    throw new NdLocalServerRuntimeException(
		  serverId,
		  NdStrings.formatThree("CouldNotGetServiceState",
					serviceName,
					serverId, 
					e),
		  e);
	}
    }
    
    /**
     * Both factories only construct a connected proxy; this one delegates to
     * createMonitoredStatelessServer.
     */
    public static NdRmiJniStatelessServerProxy createStatelessServer(String serverName)
	throws NdLocalServerException {
	
	return createMonitoredStatelessServer(serverName);
    }
    
    public static NdRmiJniStatelessServerProxy createMonitoredStatelessServer(String serverName)
	throws NdLocalServerException {
	
	return new NdRmiJniStatelessServerProxy(serverName);
    }
    
    /**
     * Manual check: connects to the server named by the first argument and invokes the service
     * "Test Service" in session "Test Client" with one string argument; any failure is printed.
     */
    public static void main(String args[]) {
	
	try {
	    
	    NdRmiJniStatelessServerProxy serverProxy = 
		NdRmiJniStatelessServerProxy.createStatelessServer(args[0]);
	    
	    System.out.println("Got proxy = " + serverProxy);
	    
	    Object serviceArgs[]= new Object[1];
	    
	    serviceArgs[0] = "Hello World";
	    
	    serverProxy.invokeService("Test Service", "Test Client", serviceArgs);
	    
	} catch (Exception e) {
	    
	    e.printStackTrace();
	} 
    }    
}
