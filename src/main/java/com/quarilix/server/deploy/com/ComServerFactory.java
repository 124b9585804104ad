/*
 * Builds the COM-facing objects for a running server. Each create method takes a server, service,
 * service manager or session and picks the matching monitored interface. It then asks the shared
 * comRegistry to wrap that object as the COM class registered for the interface, and any
 * RuntimeException comes back as an NdLocalServerRuntimeException tagged with the server id.
 * Server-level monitors go through small proxies that hold a ServerReference and look the server
 * up on every call. The registry is filled once in the static initializer, which Java runs before
 * any create method can use it. The class also validates a COM server config and converts arrays
 * of Variants and question events.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.objects.com.ms.VariantConverter;
import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionResultEvent;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.ServerReference;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.server.rules.NdRulesServiceAgentEvent;
import com.quarilix.server.rules.NdRulesServiceEvent;
import com.quarilix.server.rules.NdRulesServiceQuestionDescriptor;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.system.NdNonThreaded;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;
import com.quarilix.util.NdBaseObject;
import com.ms.com.Variant;

import java.io.Serializable;

/**
 * Contains factory methods for creating the COM wrapper classes used to present the runtime server API in a manner 
 * suitable for using the server as a COM object.  This includes creating all the different monitor objects for the various
 * event streams.
 */

public class ComServerFactory {

    /**
     * Value key made of a class name and a config name; two keys are equal only when both names
     * match exactly, and hashCode agrees with that. Both names must be non-null, since hashCode
     * and equals call methods on them.
     */
    private static class ServerConfigKey implements Serializable {
    	private String className;
    	private String configName;
    	
    	ServerConfigKey(String aClassName, String aConfigName) {
    		super();
    		className = aClassName;
    		configName = aConfigName;
    	}
    	
		@Override
    	public int hashCode() {
    		// Each hash is halved with integer division before adding, so the sum cannot overflow:
    		// hashes 7 and 5 give 3 + 2 = 5, and two hashes of Integer.MAX_VALUE give 1073741823 *
    		// 2 = 2147483646, still in range.
    		return className.hashCode() / 2 + configName.hashCode() / 2;
    	}
    	
		@Override
    	public boolean equals(Object obj) {
    		// Anything that is not a ServerConfigKey, including null, is unequal, since instanceof
    		// is false for null.
    		if (obj instanceof ServerConfigKey) {
    			ServerConfigKey castObj = (ServerConfigKey) obj;
    			return className.equals(castObj.className) && configName.equals(castObj.configName);
    		}
    		
    		return false;
    	}
    	
    	@Override
		public String toString() {
			// Formats both names through the NdStrings message key ServerConfigOfClass, class name
			// first and config name second.
			return NdStrings.formatTwo("ServerConfigOfClass", className, configName);
		}
    }
    
    /**
     * Returns the key typed as Object, so callers never see the private key class but can still
     * use it for equality, hashing and toString.
     */
    public static Object newServerConfigKey(String className, String configName) { return new ServerConfigKey(className, configName); }
    
    /**
     * Throws on the first rule broken rather than collecting all problems; each exception carries
     * the server's id and a formatted message naming the bad value.
     */
    public static void validateConfig(NdServer server, NdServerConfig config) throws NdInvalidServerConfigurationException {
    	Class               c;
    	NdServiceConfig[]   serviceConfig;
    	
    	// Runs before the type is read, so whatever it applies to the config is already in place
    	// for the check below.
    	config.deploymentTypeDefault("COM");
    	
    	String deploymentType = config.getDeploymentType();
    	// Only the exact, case-sensitive string COM passes; a config with any other deployment
    	// type is rejected here.
    	if (!deploymentType.equals("COM")) {
    		throw new NdInvalidServerConfigurationException(server.getServerId(), NdStrings.formatOne("InvalidDeploymentTypeForCOMServer", deploymentType));
    	}
    	
    	serviceConfig = config.getServiceConfig();
    	// For every service, the agent resetter, agent reloader and agent factory classes are
    	// checked in that order with NdBaseObject.isAssignableFrom against NdNonThreaded. The
    	// first class that fails stops validation with a message naming the class and the service;
    	// an empty service array passes.
    	for (int i = 0, length = serviceConfig.length; i < length; i++) {
    		c = serviceConfig[i].getServiceAgentResetterFactory().getJavaClass();
    		if (!NdBaseObject.isAssignableFrom(NdNonThreaded.class, c)) {
    			throw new NdInvalidServerConfigurationException(server.getServerId(), NdStrings.formatTwo("InvalidAgentResetterClass", c.getName(), serviceConfig[i].getName()));
    		}

    		c = serviceConfig[i].getServiceAgentReloaderFactory().getJavaClass();
    		if (!NdBaseObject.isAssignableFrom(NdNonThreaded.class, c)) {
    			throw new NdInvalidServerConfigurationException(server.getServerId(), NdStrings.formatTwo("InvalidAgentReloaderClass", c.getName(), serviceConfig[i].getName()));
    		}

    		c = serviceConfig[i].getServiceAgentFactoryFactory().getJavaClass();
    		if (!NdBaseObject.isAssignableFrom(NdNonThreaded.class, c)) {
    			throw new NdInvalidServerConfigurationException(server.getServerId(), NdStrings.formatTwo("InvalidAgentFactoryClass", c.getName(), serviceConfig[i].getName()));
    		}
    	}
    }
    
    /**
     * Null input gives null output, and an empty array gives a new empty array. Otherwise each
     * element goes through VariantConverter.convert into a new array at the same index, so the
     * source array itself is never written to.
     */
    public static Variant[] convertVariants(Variant[] src) {
    	Variant[]   result;
    	
    	result = null;
    	if (src != null) {
    		result = new Variant[src.length];
    		for (int i = 0, length = result.length; i < length; i++) {
    			result[i] = VariantConverter.convert(src[i]);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Same shape as convertVariants: null stays null, and each wrapper is unwrapped to its
     * NdServiceQuestionsEvent at the same index. Every element must be non-null, since
     * getServiceQuestionsEvent is called on it.
     */
    public static NdServiceQuestionsEvent[] unwrapQuestionsEvents(NdComServiceQuestionsEvent src[]) {
    	NdServiceQuestionsEvent result[];
    	
    	result = null;
    	if (src != null) {
    		result = new NdServiceQuestionsEvent[src.length];
    		for (int i = 0, length = result.length; i < length; i++) {
    			result[i] = src[i].getServiceQuestionsEvent();
    		}
    	}
    	
    	return result;
    }

    /**
     * Stands in for the server as an NdMonitoredServer while holding only its ServerReference;
     * each call looks the server up again, so it acts on whatever the reference yields at that
     * moment.
     */
    private static class ServerMonitorProxy implements NdMonitoredServer {
    	private ServerReference serverHandle;
    	private NdServerId serverId;
    	
    	/**
    	 * A null server is returned as null, and callers read that as shut down. A live server
    	 * that lacks NdMonitoredServer gives IllegalArgumentException instead of a
    	 * ClassCastException from the cast.
    	 */
    	private NdMonitoredServer resolveServer() {
    		NdServer    server;
    		
    		server = serverHandle.getServer();
    		if (server != null && !(server instanceof NdMonitoredServer)) {
				throw new IllegalArgumentException(NdStrings.formatOne("ServerDoesNotSupportInterface", NdMonitoredServer.class.getName()));
			}
    		return (NdMonitoredServer) server;
    	}
    	
    	ServerMonitorProxy(NdServerId aServerId, ServerReference aServerHandle) {
    		super();
    		serverHandle = aServerHandle;
    		serverId = aServerId;
    	}

		/**
		 * Adding a listener to a shut-down server throws IllegalStateException with the server
		 * id's description.
		 */
		@Override
		public void addNdExceptionListener(NdExceptionListener listener) {
    		NdMonitoredServer   server;
    		
    		server = resolveServer();
    		if (server != null) {
    			server.addNdExceptionListener(listener);
    		}
    		else {
    			throw new IllegalStateException(NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()));
    		}
    	}

		/**
		 * Unlike the add methods, removing a listener after shutdown is a silent no-op.
		 */
		@Override
		public void removeNdExceptionListener(NdExceptionListener listener) {
			NdMonitoredServer   server;
    		
    		server = resolveServer();
    		if (server != null) {
    			server.removeNdExceptionListener(listener);
    		}
		}

		@Override
		public void addNdServerManagementListener(NdServerManagementListener listener) {
			NdMonitoredServer   server;

			server = resolveServer();
			if (server != null) {
				server.addNdServerManagementListener(listener);
			}
			else {
    			throw new IllegalStateException(NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()));
			}
		}

		@Override
		public void removeNdServerManagementListener(NdServerManagementListener listener) {
			NdMonitoredServer   server;

			server = resolveServer();
			if (server != null) {
				server.removeNdServerManagementListener(listener);
			}
		}
    }
    
    /**
     * Wraps the proxy rather than the server, so the COM object never holds the server directly
     * and still reports shutdown later. The cast to NdComServerMonitor relies on NdMonitoredServer
     * being registered with that class's clsid in the static block.
     */
    public static NdComServerMonitor createServerMonitor(NdServerId serverId, ServerReference serverHandle) {
    	ServerMonitorProxy  proxy;
    	
		proxy = new ServerMonitorProxy(serverId, serverHandle);
		try {
			return (NdComServerMonitor) comRegistry.wrapAs(proxy, NdMonitoredServer.class);
		}
		catch (RuntimeException e) {
    		// Any RuntimeException raised while wrapping is rethrown tagged with serverId; every
    		// create method below does the same.
    		throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    /**
     * Same lookup pattern as ServerMonitorProxy, for standard-output listeners: add after shutdown
     * throws IllegalStateException, remove does nothing, and a server without the interface gives
     * IllegalArgumentException.
     */
    private static class ServerOutStreamProxy implements NdMonitoredSystemOutStream {
    	private ServerReference serverHandle;
    	private NdServerId serverId;
    	
    	private NdMonitoredSystemOutStream resolveOutStream() {
    		NdServer    server;
    		
    		server = serverHandle.getServer();
			if (server != null && !(server instanceof NdMonitoredSystemOutStream)) {
				throw new IllegalArgumentException(NdStrings.formatOne("ServerDoesNotSupportInterface", NdMonitoredSystemOutStream.class.getName()));
			}
    		return (NdMonitoredSystemOutStream) server;
    	}
    	
    	ServerOutStreamProxy(NdServerId aServerId, ServerReference aServerHandle) {
    		super();
    		serverHandle = aServerHandle;
    		serverId = aServerId;
    	}

		@Override
		public void addOutStreamListener(NdStringWriterListener listener) {
    		NdMonitoredSystemOutStream   stream;
    		
    		stream = resolveOutStream();
    		if (stream != null) {
    			stream.addOutStreamListener(listener);
    		}
    		else {
    			throw new IllegalStateException(NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()));
    		}
    	}

		@Override
		public void removeOutStreamListener(NdStringWriterListener listener) {
			NdMonitoredSystemOutStream   stream;
    		
    		stream = resolveOutStream();
    		if (stream != null) {
    			stream.removeOutStreamListener(listener);
    		}
		}
    }
    
    /**
     * Wrapped under NdMonitoredSystemOutStream, which the static block pairs with
     * NdComSystemOutStreamMonitor, the type this result is cast to.
     */
    public static NdComSystemOutStreamMonitor createSystemOutStreamMonitor(NdServerId serverId, ServerReference serverHandle) {
    	ServerOutStreamProxy    outStream;
    	
    	outStream = new ServerOutStreamProxy(serverId, serverHandle);
    	try {
    		return (NdComSystemOutStreamMonitor) comRegistry.wrapAs(outStream, NdMonitoredSystemOutStream.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    /**
     * Same lookup pattern as ServerOutStreamProxy, for error-stream listeners, with the same
     * shutdown behaviour for add and remove.
     */
    private static class ServerErrStreamProxy implements NdMonitoredSystemErrStream {
    	private ServerReference serverHandle;
    	private NdServerId serverId;
    	
    	private NdMonitoredSystemErrStream resolveErrStream() {
    		NdServer    server;
    		
    		server = serverHandle.getServer();
			if (server != null && !(server instanceof NdMonitoredSystemErrStream)) {
				throw new IllegalArgumentException(NdStrings.formatOne("ServerDoesNotSupportInterface", NdMonitoredSystemErrStream.class.getName()));
			}
    		return (NdMonitoredSystemErrStream) server;
    	}
    	
    	ServerErrStreamProxy(NdServerId aServerId, ServerReference aServerHandle) {
    		super();
    		serverHandle = aServerHandle;
    		serverId = aServerId;
    	}

		@Override
		public void addErrStreamListener(NdStringWriterListener listener) {
    		NdMonitoredSystemErrStream   stream;
    		
    		stream = resolveErrStream();
    		if (stream != null) {
    			stream.addErrStreamListener(listener);
    		}
    		else {
    			throw new IllegalStateException(NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()));
    		}
    	}

		@Override
		public void removeErrStreamListener(NdStringWriterListener listener) {
			NdMonitoredSystemErrStream   stream;
    		
    		stream = resolveErrStream();
    		if (stream != null) {
    			stream.removeErrStreamListener(listener);
    		}
		}
    }
    
    public static NdComSystemErrStreamMonitor createSystemErrStreamMonitor(NdServerId serverId, ServerReference serverHandle) {
    	ServerErrStreamProxy    errStream;
    	
    	errStream = new ServerErrStreamProxy(serverId, serverHandle);
    	try {
    		return (NdComSystemErrStreamMonitor) comRegistry.wrapAs(errStream, NdMonitoredSystemErrStream.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    /**
     * Unlike the server monitors, this wraps the service directly with no proxy, so the COM object
     * refers to that service instance. The service must implement NdMonitoredService; the cast is
     * before the try, so a ClassCastException reaches the caller unwrapped.
     */
    public static NdComServiceMonitor createServiceMonitor(NdServerId serverId, NdService service) {
    	NdMonitoredService  monitor;
    	
    	monitor = (NdMonitoredService) service;
    	try {
    		return (NdComServiceMonitor) comRegistry.wrapAs(monitor, NdMonitoredService.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    public static NdComServiceSessionManagerMonitor createServiceSessionManagerMonitor(NdServerId serverId, NdService service) {
    	NdMonitoredServiceSessionManager    monitor;
    	
    	// Needs two casts: the service must be an NdManagedService, and its session manager must
    	// be an NdMonitoredServiceSessionManager. Either failure is a ClassCastException outside
    	// the try.
    	monitor = (NdMonitoredServiceSessionManager) ((NdManagedService) service).getServiceSessionManager();
    	try {
    		return (NdComServiceSessionManagerMonitor) comRegistry.wrapAs(monitor, NdMonitoredServiceSessionManager.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    public static NdComServiceManagerMonitor createServiceManagerMonitor(NdServerId serverId, NdServiceManager serviceManager) {
    	NdMonitoredServiceManager    monitor;
    	
    	// The manager must implement NdMonitoredServiceManager and is wrapped itself, without a
    	// proxy.
    	monitor = (NdMonitoredServiceManager) serviceManager;
    	try {
    		return (NdComServiceManagerMonitor) comRegistry.wrapAs(monitor, NdMonitoredServiceManager.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    /**
     * Looks the agent up by session id object; the overload below takes the id as a string and is
     * otherwise the same, including the NdMonitoredServiceAgent registration used for wrapping.
     */
    public static NdComServiceAgentMonitor createServiceAgentMonitor(NdServerId serverId, NdService service, NdServiceSessionId sessionId) {
    	NdMonitoredServiceAgent agent;
    	
    	agent = ((NdManagedService) service).getMonitoredServiceAgent(sessionId);
    	try {
    		return (NdComServiceAgentMonitor) comRegistry.wrapAs(agent, NdMonitoredServiceAgent.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
    	}
    }
    
    public static NdComServiceAgentMonitor createServiceAgentMonitor(NdServerId serverId, NdService service, String sessionIdString) {
    	NdMonitoredServiceAgent agent;
    	
    	agent = ((NdManagedService) service).getMonitoredServiceAgent(sessionIdString);
    	try {
    		return (NdComServiceAgentMonitor) comRegistry.wrapAs(agent, NdMonitoredServiceAgent.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
    	}
    }
    
    /**
     * Fetches the monitored session for the id from the managed service and wraps it as
     * NdMonitoredServiceSession; the string overload below differs only in the lookup key.
     */
    public static NdComServiceSessionMonitor createServiceSessionMonitor(NdServerId serverId, NdService service, NdServiceSessionId sessionId) {
    	NdMonitoredServiceSession   monitor;
    	
    	monitor = ((NdManagedService) service).getMonitoredServiceSession(sessionId);
    	try {
    		return (NdComServiceSessionMonitor) comRegistry.wrapAs(monitor, NdMonitoredServiceSession.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
    	}
    }
    
    public static NdComServiceSessionMonitor createServiceSessionMonitor(NdServerId serverId, NdService service, String sessionIdString) {
    	NdMonitoredServiceSession   monitor;
    	
    	monitor = ((NdManagedService) service).getMonitoredServiceSession(sessionIdString);
    	try {
    		return (NdComServiceSessionMonitor) comRegistry.wrapAs(monitor, NdMonitoredServiceSession.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
    	}
    }
    
    /**
     * Returns the interactive view of a session, wrapped under NdInteractiveServiceSession rather
     * than the monitored-session interface; the string overload below differs only in the lookup
     * key.
     */
    public static NdComInteractiveServiceSession createInteractiveServiceSession(NdServerId serverId, NdService service, NdServiceSessionId sessionId) {
    	NdInteractiveServiceSession   session;
    	
    	session = ((NdManagedService) service).getInteractiveServiceSession(sessionId);
    	try {
    		return (NdComInteractiveServiceSession) comRegistry.wrapAs(session, NdInteractiveServiceSession.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }
    
    public static NdComInteractiveServiceSession createInteractiveServiceSession(NdServerId serverId, NdService service, String sessionIdString) {
    	NdInteractiveServiceSession   session;
    	
    	session = ((NdManagedService) service).getInteractiveServiceSession(sessionIdString);
    	try {
    		return (NdComInteractiveServiceSession) comRegistry.wrapAs(session, NdInteractiveServiceSession.class);
    	}
		catch (RuntimeException e) {
			throw new NdLocalServerRuntimeException(serverId, e);
		}
    }

    /**
     * Hands out the single shared registry, so callers can wrap further objects with the same
     * type-to-clsid table used here.
     */
    public static ComWrapperFactory getComRegistry() { return comRegistry; }
    
    /**
     * Maps null to the empty string and returns any other string unchanged.
     */
    static String nullToEmpty(String s) { return (s == null ? "" : s); }
    
	/**
	 * Declared without an initializer and assigned once in the static block below; all create
	 * methods read it.
	 */
	private static ComWrapperFactory    comRegistry;
    
    static {
    	// Each register call pairs a Java type with the clsid of a COM class. The wrapAs calls
    	// above name the type, such as NdMonitoredServer.class, and cast the result to the COM
    	// class paired with it.
    	comRegistry = new ComWrapperFactory();
    	
    	// first register all the general wrapped classes
    	comRegistry.register(Object.class, NdComJavaObject.clsid);
    	comRegistry.register(Throwable.class, NdComWrappedThrowable.clsid);
    	
    	// now register all interface wrapped classes
    	comRegistry.register(NdMonitoredServer.class, NdComServerMonitor.clsid);
    	comRegistry.register(NdExceptionEvent.class, NdComExceptionEvent.clsid);
    	
    	comRegistry.register(NdMonitoredSystemErrStream.class, NdComSystemErrStreamMonitor.clsid);
    	comRegistry.register(NdMonitoredSystemOutStream.class, NdComSystemOutStreamMonitor.clsid);
    	comRegistry.register(NdStringWriterEvent.class, NdComStringWriterEvent.clsid);
    	
    	comRegistry.register(NdMonitoredServiceManager.class, NdComServiceManagerMonitor.clsid);
    	comRegistry.register(NdServiceManagerEvent.class, NdComServiceManagerEvent.clsid);
    	
    	comRegistry.register(NdMonitoredService.class, NdComServiceMonitor.clsid);
    	comRegistry.register(NdServiceEvent.class, NdComServiceEvent.clsid);
    	comRegistry.register(NdRulesServiceEvent.class, NdComRulesServiceEvent.clsid);
    	
    	comRegistry.register(NdMonitoredServiceSessionManager.class, NdComServiceSessionManagerMonitor.clsid);
    	comRegistry.register(NdServiceSessionEvent.class, NdComServiceSessionEvent.clsid);
    	
    	comRegistry.register(NdMonitoredServiceSession.class, NdComServiceSessionMonitor.clsid);
    	comRegistry.register(NdServicePrintEvent.class, NdComServicePrintEvent.clsid);
    	comRegistry.register(NdMonitoredServiceAgent.class, NdComServiceAgentMonitor.clsid);
    	comRegistry.register(NdServiceAgentEvent.class, NdComServiceAgentEvent.clsid);
    	comRegistry.register(NdRulesServiceAgentEvent.class, NdComRulesServiceAgentEvent.clsid);
    	
    	comRegistry.register(NdInteractiveServiceSession.class, NdComInteractiveServiceSession.clsid);
    	comRegistry.register(NdServiceQuestionsEvent.class, NdComServiceQuestionsEvent.clsid);
    	comRegistry.register(NdServiceUnansweredQuestionsEvent.class, NdComServiceUnansweredQuestionsEvent.clsid);
    	comRegistry.register(NdServiceQuestion.class, NdComServiceQuestion.clsid);
    	comRegistry.register(NdRulesServiceQuestionDescriptor.class, NdComRulesServiceQuestionDescriptor.clsid);
    	comRegistry.register(NdServiceSessionResultEvent.class, NdComServiceSessionResultEvent.clsid);
    	
    	// register strongly typed IDs
    	comRegistry.register(NdServerId.class, NdComServerId.clsid);
    	comRegistry.register(NdServiceId.class, NdComServiceId.clsid);
    	comRegistry.register(NdServiceSessionId.class, NdComServiceSessionId.clsid);
    }
    
}
