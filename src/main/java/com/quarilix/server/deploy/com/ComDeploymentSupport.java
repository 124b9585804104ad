/*
 * Maps server-side Java types to COM class ids and builds COM wrappers around live server objects.
 * The static initializer fills the shared ComWrapperFactory with pairs of a Java class and its
 * wrapper clsid. Each get...Monitor method then calls wrapAs with the matching registered class
 * and rethrows any RuntimeException as NdLocalServerRuntimeException tagged with the server id.
 * Server and stream monitors wrap small adapters that look the server up through a ServerReference
 * on every call. Service, manager, agent and session monitors wrap objects reached by casting the
 * given service. Class objects are cached in static fields the first time loadClass fetches them.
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
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.ServerReference;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.system.NdStringWriterListener;
import com.quarilix.util.NdBaseObject;
import com.ms.com.Variant;

import java.io.Serializable;

/**
* Support functions for deploying the server through COM.
*/
public class ComDeploymentSupport
{
	/**
	 * One factory for the whole JVM. Every wrapAs call in this class and every caller of
	 * getRegistry uses it. It is created by its declaration before the static block runs, so the
	 * registrations below land in this same instance.
	 */
	private static ComWrapperFactory registry= new ComWrapperFactory();
	/**
	 * Cached Class objects, all null until first needed. Each use follows the pattern field==null
	 * ? (field= loadClass(name)) : field, so a class is looked up once and then reused.
	 * nonThreadedClass is the only one the static block leaves unset. It is loaded by the first
	 * validateComServerConfig call that has at least one service.
	 */
	static Class nonThreadedClass;
	static Class monitoredServerClass;
	static Class outStreamClass;
	static Class errStreamClass;
	static Class monitoredServiceClass;
	static Class monitoredSessionManagerClass;
	static Class monitoredServiceManagerClass;
	static Class monitoredServiceAgentClass;
	static Class monitoredServiceSessionClass;
	static Class interactiveServiceSessionClass;
	static Class objectClass;
	static Class throwableClass;
	static Class exceptionEventClass;
	static Class stringWriterEventClass;
	static Class serviceManagerEventClass;
	static Class serviceEventClass;
	static Class rulesServiceEventClass;
	static Class serviceSessionEventClass;
	static Class servicePrintEventClass;
	static Class serviceAgentEventClass;
	static Class rulesServiceAgentEventClass;
	static Class serviceQuestionsEventClass;
	static Class serviceUnansweredQuestionsEventClass;
	static Class serviceQuestionClass;
	static Class rulesServiceQuestionDescriptorClass;
	static Class serviceSessionResultEventClass;
	static Class serverIdClass;
	static Class serviceIdClass;
	static Class serviceSessionIdClass;

	/**
	 * Runs once, when the class is initialized. Every cache field is still null here, so each
	 * ternary loads its class. A missing class makes loadClass throw NoClassDefFoundError, which
	 * aborts initialization of this class. Entries are grouped so that a monitored type is
	 * followed by the event types that belong to it.
	 */
	static
	{
		// Register the Java classes that should be wrapped as COM interfaces
		registry.register(  objectClass==null?  ( objectClass= loadClass("java.lang.Object") ): objectClass, NdComJavaObject.clsid );
		registry.register(  throwableClass==null?  ( throwableClass= loadClass("java.lang.Throwable") ): throwableClass, NdComWrappedThrowable.clsid );

		registry.register(  monitoredServerClass==null?  ( monitoredServerClass= loadClass("com.quarilix.server.base.NdMonitoredServer") ): monitoredServerClass, NdComServerMonitor.clsid );
		registry.register(  exceptionEventClass==null?  ( exceptionEventClass= loadClass("com.quarilix.system.NdExceptionEvent") ): exceptionEventClass, NdComExceptionEvent.clsid );

		registry.register(  errStreamClass==null?  ( errStreamClass= loadClass("com.quarilix.system.NdMonitoredSystemErrStream") ): errStreamClass, NdComSystemErrStreamMonitor.clsid );
		registry.register(  outStreamClass==null?  ( outStreamClass= loadClass("com.quarilix.system.NdMonitoredSystemOutStream") ): outStreamClass, NdComSystemOutStreamMonitor.clsid );
		registry.register(  stringWriterEventClass==null?  ( stringWriterEventClass= loadClass("com.quarilix.system.NdStringWriterEvent") ): stringWriterEventClass, NdComStringWriterEvent.clsid );

		registry.register(  monitoredServiceManagerClass==null?  ( monitoredServiceManagerClass= loadClass("com.quarilix.server.base.NdMonitoredServiceManager") ): monitoredServiceManagerClass, NdComServiceManagerMonitor.clsid );
		registry.register(  serviceManagerEventClass==null?  ( serviceManagerEventClass= loadClass("com.quarilix.server.base.NdServiceManagerEvent") ): serviceManagerEventClass, NdComServiceManagerEvent.clsid );

		registry.register(  monitoredServiceClass==null?  ( monitoredServiceClass= loadClass("com.quarilix.server.base.NdMonitoredService") ): monitoredServiceClass, NdComServiceMonitor.clsid );
		registry.register(  serviceEventClass==null?  ( serviceEventClass= loadClass("com.quarilix.server.base.NdServiceEvent") ): serviceEventClass, NdComServiceEvent.clsid );
		registry.register(  rulesServiceEventClass==null?  ( rulesServiceEventClass= loadClass("com.quarilix.server.rules.NdRulesServiceEvent") ): rulesServiceEventClass, NdComRulesServiceEvent.clsid );

		registry.register(  monitoredSessionManagerClass==null?  ( monitoredSessionManagerClass= loadClass("com.quarilix.server.base.NdMonitoredServiceSessionManager") ): monitoredSessionManagerClass, NdComServiceSessionManagerMonitor.clsid );
		registry.register(  serviceSessionEventClass==null?  ( serviceSessionEventClass= loadClass("com.quarilix.server.base.NdServiceSessionEvent") ): serviceSessionEventClass, NdComServiceSessionEvent.clsid );

		registry.register(  monitoredServiceSessionClass==null?  ( monitoredServiceSessionClass= loadClass("com.quarilix.server.base.NdMonitoredServiceSession") ): monitoredServiceSessionClass, NdComServiceSessionMonitor.clsid );
		registry.register(  servicePrintEventClass==null?  ( servicePrintEventClass= loadClass("com.quarilix.server.base.NdServicePrintEvent") ): servicePrintEventClass, NdComServicePrintEvent.clsid );

		registry.register(  monitoredServiceAgentClass==null?  ( monitoredServiceAgentClass= loadClass("com.quarilix.server.base.NdMonitoredServiceAgent") ): monitoredServiceAgentClass, NdComServiceAgentMonitor.clsid );
		registry.register(  serviceAgentEventClass==null?  ( serviceAgentEventClass= loadClass("com.quarilix.server.base.NdServiceAgentEvent") ): serviceAgentEventClass, NdComServiceAgentEvent.clsid );
		registry.register(  rulesServiceAgentEventClass==null?  ( rulesServiceAgentEventClass= loadClass("com.quarilix.server.rules.NdRulesServiceAgentEvent") ): rulesServiceAgentEventClass, NdComRulesServiceAgentEvent.clsid );

		registry.register(  interactiveServiceSessionClass==null?  ( interactiveServiceSessionClass= loadClass("com.quarilix.server.base.NdInteractiveServiceSession") ): interactiveServiceSessionClass, NdComInteractiveServiceSession.clsid );

		registry.register(  serviceQuestionsEventClass==null?  ( serviceQuestionsEventClass= loadClass("com.quarilix.server.base.NdServiceQuestionsEvent") ): serviceQuestionsEventClass, NdComServiceQuestionsEvent.clsid );
		registry.register(  serviceUnansweredQuestionsEventClass==null?  ( serviceUnansweredQuestionsEventClass= loadClass("com.quarilix.server.base.NdServiceUnansweredQuestionsEvent") ): serviceUnansweredQuestionsEventClass, NdComServiceUnansweredQuestionsEvent.clsid );
		registry.register(  serviceQuestionClass==null?  ( serviceQuestionClass= loadClass("com.quarilix.server.base.NdServiceQuestion") ): serviceQuestionClass, NdComServiceQuestion.clsid );
		registry.register(  rulesServiceQuestionDescriptorClass==null?  ( rulesServiceQuestionDescriptorClass= loadClass("com.quarilix.server.rules.NdRulesServiceQuestionDescriptor") ): rulesServiceQuestionDescriptorClass, NdComRulesServiceQuestionDescriptor.clsid );
		registry.register(  serviceSessionResultEventClass==null?  ( serviceSessionResultEventClass= loadClass("com.quarilix.server.base.NdServiceSessionResultEvent") ): serviceSessionResultEventClass, NdComServiceSessionResultEvent.clsid );

		registry.register(  serverIdClass==null?  ( serverIdClass= loadClass("com.quarilix.server.base.NdServerId") ): serverIdClass, NdComServerId.clsid );
		registry.register(  serviceIdClass==null?  ( serviceIdClass= loadClass("com.quarilix.server.base.NdServiceId") ): serviceIdClass, NdComServiceId.clsid );
		registry.register(  serviceSessionIdClass==null?  ( serviceSessionIdClass= loadClass("com.quarilix.server.base.NdServiceSessionId") ): serviceSessionIdClass, NdComServiceSessionId.clsid );
	}

	/**
	 * Builds a key from a class name and a configuration name and returns it typed as Object. Two
	 * calls with equal strings give keys that are equal and hash alike.
	 */
	public static Object createServerConfigOfClass(String className, String configName)
	{
		return new ServerConfigOfClassKey(className, configName);
	}

	/**
	 * Value key compared by both strings. It is Serializable, so instances can go through standard
	 * Java serialization.
	 */
	private static class ServerConfigOfClassKey implements Serializable
	{
		private String className;
		private String configName;

		ServerConfigOfClassKey(String className, String configName)
		{
			this.className= className;
			this.configName= configName;
		}

		public int hashCode()
		{
			// Each string hash is halved before adding, so the sum stays within int range: each
			// half lies between -2^30 and 2^30-1. With hashes 10 and 7, integer division gives 5 +
			// 3 = 8. A null name throws NullPointerException here and in equals.
			return className.hashCode()/2 + configName.hashCode()/2;
		}

		public boolean equals(Object obj)
		{
			boolean result= false;
			if( obj instanceof ServerConfigOfClassKey )
			{
				ServerConfigOfClassKey other= (ServerConfigOfClassKey)obj;
				// Both names must match exactly, case included. An object of another type, or
				// null, gives false without comparing.
				result= className.equals(other.className) && configName.equals(other.configName);
			}
			return result;
		}

		public String toString()
		{
			// Formats the ServerConfigOfClass message from NdStrings with the two names as its
			// arguments.
			return NdStrings.formatTwo( "ServerConfigOfClass", className, configName );
		}
	}

	/**
	 * Returns normally only if the configuration suits COM deployment. Otherwise it throws
	 * NdInvalidServerConfigurationException carrying the server id and a formatted message.
	 */
	public static void validateComServerConfig(NdServer server, NdServerConfig serverConfig) throws NdInvalidServerConfigurationException
	{
		// Called before the type is read, so whatever default it applies is what the comparison
		// below sees.
		serverConfig.deploymentTypeDefault("COM");
		String deploymentType= serverConfig.getDeploymentType();
		// The comparison is exact and case-sensitive, so "com" is rejected just like any other
		// type. The message includes the rejected type.
		if( !deploymentType.equals("COM") )
		{
			throw new NdInvalidServerConfigurationException( server.getServerId(), NdStrings.formatOne("InvalidDeploymentTypeForCOMServer", deploymentType) );
		}

		NdServiceConfig[] services= serverConfig.getServiceConfig();
		int length= services.length;
		// Every service must supply resetter, reloader and factory classes that pass
		// NdBaseObject.isAssignableFrom against NdNonThreaded. The first failure throws, stops the
		// loop, and names both the class and the service. An empty service array passes.
		for(int index= 0; index < length; index++)
		{
			Class agentResetterClass= services[index].getServiceAgentResetterFactory().getJavaClass();
			// The cache ternary is repeated in each check, but only the first evaluation in a JVM
			// calls loadClass.
			if( !NdBaseObject.isAssignableFrom(nonThreadedClass==null? (nonThreadedClass= loadClass("com.quarilix.system.NdNonThreaded") ): nonThreadedClass, agentResetterClass) )
				throw new NdInvalidServerConfigurationException( server.getServerId(), NdStrings.formatTwo("InvalidAgentResetterClass", agentResetterClass.getName(), services[index].getName() ));

			Class agentReloaderClass= services[index].getServiceAgentReloaderFactory().getJavaClass();
			if( !NdBaseObject.isAssignableFrom(nonThreadedClass==null? (nonThreadedClass= loadClass("com.quarilix.system.NdNonThreaded") ): nonThreadedClass, agentReloaderClass) )
				throw new NdInvalidServerConfigurationException( server.getServerId(), NdStrings.formatTwo("InvalidAgentReloaderClass", agentReloaderClass.getName(), services[index].getName() ));

			Class agentFactoryClass= services[index].getServiceAgentFactoryFactory().getJavaClass();
			if( !NdBaseObject.isAssignableFrom(nonThreadedClass==null? (nonThreadedClass= loadClass("com.quarilix.system.NdNonThreaded") ): nonThreadedClass, agentFactoryClass) )
				throw new NdInvalidServerConfigurationException( server.getServerId(), NdStrings.formatTwo("InvalidAgentFactoryClass", agentFactoryClass.getName(), services[index].getName() ));
		}
	}

	public static Variant[] convertVariants(Variant[] input)
	{
		// A null input gives a null result and an empty array gives an empty one. Otherwise the
		// result has the same length and order, with each element passed through VariantConverter.convert.
		Variant[] result= null;
		if( input != null )
		{
			int length= input.length;
			result= new Variant[length];
			for(int index= 0; index < length; index++)
			{
				result[index]= VariantConverter.convert(input[index]);
			}
		}
		return result;
	}

	public static NdServiceQuestionsEvent[] convertQuestionsEvents(NdComServiceQuestionsEvent[] events)
	{
		// A null array yields null and an empty array yields an empty one. A null element throws a
		// NullPointerException when getServiceQuestionsEvent is called on it.
		NdServiceQuestionsEvent[] result= null;
		if( events != null )
		{
			int length= events.length;
			result= new NdServiceQuestionsEvent[length];
			for(int index= 0; index < length; index++)
			{
				result[index]= events[index].getServiceQuestionsEvent();
			}
		}
		return result;
	}

	/**
	 * Wraps an adapter rather than the server, so no server is fetched here. The real server is
	 * resolved through serverProvider each time a listener is added or removed.
	 */
	public static NdComServerMonitor getServerMonitor(NdServerId serverId, ServerReference serverProvider)
	{
		ServerAdapter serverAdapter= new ServerAdapter(serverId, serverProvider);

		try
		{
			// The cast expects wrapAs to return the wrapper registered for NdMonitoredServer in
			// the static block.
			return (NdComServerMonitor)registry.wrapAs(serverAdapter, monitoredServerClass==null? (monitoredServerClass= loadClass("com.quarilix.server.base.NdMonitoredServer") ): monitoredServerClass);
		}
		catch(RuntimeException exc)
		{
			// Any RuntimeException from wrapAs, including the cast failure, is rethrown with the
			// server id attached.
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Same pattern as getServerMonitor, but the adapter exposes only the server's standard-output
	 * listener calls.
	 */
	public static NdComSystemOutStreamMonitor getOutStreamMonitor(NdServerId serverId, ServerReference serverProvider)
	{
		OutStreamAdapter outAdapter= new OutStreamAdapter(serverId, serverProvider);

		try
		{
			return (NdComSystemOutStreamMonitor)registry.wrapAs(outAdapter, outStreamClass==null? (outStreamClass= loadClass("com.quarilix.system.NdMonitoredSystemOutStream") ): outStreamClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Same pattern as getOutStreamMonitor, for the error stream.
	 */
	public static NdComSystemErrStreamMonitor getErrStreamMonitor(NdServerId serverId, ServerReference serverProvider)
	{
		ErrStreamAdapter errAdapter= new ErrStreamAdapter(serverId, serverProvider);

		try
		{
			return (NdComSystemErrStreamMonitor)registry.wrapAs(errAdapter, errStreamClass==null? (errStreamClass= loadClass("com.quarilix.system.NdMonitoredSystemErrStream") ): errStreamClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	public static NdComServiceMonitor getServiceMonitor(NdServerId serverId, NdService service)
	{
		// This cast runs before the try block. A service that is not an NdMonitoredService
		// therefore raises a plain ClassCastException, not NdLocalServerRuntimeException.
		NdMonitoredService monitoredService= (NdMonitoredService)service;

		try
		{
			return (NdComServiceMonitor)registry.wrapAs(monitoredService, monitoredServiceClass==null? (monitoredServiceClass= loadClass("com.quarilix.server.base.NdMonitoredService") ): monitoredServiceClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	public static NdComServiceSessionManagerMonitor getServiceSessionManagerMonitor(NdServerId serverId, NdService service)
	{
		// Reaches the session manager through NdManagedService. Both casts run outside the try, so
		// only failures inside wrapAs or the result cast are tagged with the server id.
		NdMonitoredServiceSessionManager monitoredSessionManager= (NdMonitoredServiceSessionManager)( (NdManagedService)service ).getServiceSessionManager();

		try
		{
			return (NdComServiceSessionManagerMonitor)registry.wrapAs(monitoredSessionManager, monitoredSessionManagerClass==null? (monitoredSessionManagerClass= loadClass("com.quarilix.server.base.NdMonitoredServiceSessionManager") ): monitoredSessionManagerClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	public static NdComServiceManagerMonitor getServiceManagerMonitor(NdServerId serverId, NdServiceManager serviceManager)
	{
		// A service manager that is not an NdMonitoredServiceManager fails here with
		// ClassCastException, outside the try.
		NdMonitoredServiceManager monitoredServiceManager= (NdMonitoredServiceManager)serviceManager;

		try
		{
			return (NdComServiceManagerMonitor)registry.wrapAs(monitoredServiceManager, monitoredServiceManagerClass==null? (monitoredServiceManagerClass= loadClass("com.quarilix.server.base.NdMonitoredServiceManager") ): monitoredServiceManagerClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Finds the agent by session id; the overload below finds it by an agent id string. The result
	 * of getMonitoredServiceAgent goes to wrapAs as it is.
	 */
	public static NdComServiceAgentMonitor getServiceAgentMonitor(NdServerId serverId, NdService service, NdServiceSessionId serviceSessionId)
	{
		NdMonitoredServiceAgent serviceAgent= ( (NdManagedService)service ).getMonitoredServiceAgent(serviceSessionId);

		try
		{
			return (NdComServiceAgentMonitor)registry.wrapAs(serviceAgent, monitoredServiceAgentClass==null? (monitoredServiceAgentClass= loadClass("com.quarilix.server.base.NdMonitoredServiceAgent") ): monitoredServiceAgentClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Same as the overload above, except the agent is located by its textual id.
	 */
	public static NdComServiceAgentMonitor getServiceAgentMonitor(NdServerId serverId, NdService service, String serviceAgentId)
	{
		NdMonitoredServiceAgent serviceAgent= ( (NdManagedService)service ).getMonitoredServiceAgent(serviceAgentId);

		try
		{
			return (NdComServiceAgentMonitor)registry.wrapAs(serviceAgent, monitoredServiceAgentClass==null? (monitoredServiceAgentClass= loadClass("com.quarilix.server.base.NdMonitoredServiceAgent") ): monitoredServiceAgentClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Finds the session by session id object; the String overload below does the same lookup by
	 * textual id.
	 */
	public static NdComServiceSessionMonitor getServiceSessionMonitor(NdServerId serverId, NdService service, NdServiceSessionId serviceSessionId)
	{
		NdMonitoredServiceSession monitoredServiceSession= ( (NdManagedService)service ).getMonitoredServiceSession(serviceSessionId);

		try
		{
			return (NdComServiceSessionMonitor)registry.wrapAs(monitoredServiceSession, monitoredServiceSessionClass==null? (monitoredServiceSessionClass= loadClass("com.quarilix.server.base.NdMonitoredServiceSession") ): monitoredServiceSessionClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	public static NdComServiceSessionMonitor getServiceSessionMonitor(NdServerId serverId, NdService service, String serviceSessionId)
	{
		NdMonitoredServiceSession monitoredServiceSession= ( (NdManagedService)service ).getMonitoredServiceSession(serviceSessionId);

		try
		{
			return (NdComServiceSessionMonitor)registry.wrapAs(monitoredServiceSession, monitoredServiceSessionClass==null? (monitoredServiceSessionClass= loadClass("com.quarilix.server.base.NdMonitoredServiceSession") ): monitoredServiceSessionClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Wraps the interactive view of a session, registered against NdComInteractiveServiceSession.
	 * The String overload below differs only in the id type.
	 */
	public static NdComInteractiveServiceSession getInteractiveServiceSession(NdServerId serverId, NdService service, NdServiceSessionId serviceSessionId)
	{
		NdInteractiveServiceSession interactiveServiceSession= ( (NdManagedService)service ).getInteractiveServiceSession(serviceSessionId);

		try
		{
			return (NdComInteractiveServiceSession)registry.wrapAs(interactiveServiceSession, interactiveServiceSessionClass==null? (interactiveServiceSessionClass= loadClass("com.quarilix.server.base.NdInteractiveServiceSession") ): interactiveServiceSessionClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	public static NdComInteractiveServiceSession getInteractiveServiceSession(NdServerId serverId, NdService service, String serviceSessionId)
	{
		NdInteractiveServiceSession interactiveServiceSession= ( (NdManagedService)service ).getInteractiveServiceSession(serviceSessionId);

		try
		{
			return (NdComInteractiveServiceSession)registry.wrapAs(interactiveServiceSession, interactiveServiceSessionClass==null? (interactiveServiceSessionClass= loadClass("com.quarilix.server.base.NdInteractiveServiceSession") ): interactiveServiceSessionClass);
		}
		catch(RuntimeException exc)
		{
			throw new NdLocalServerRuntimeException(serverId, exc);
		}
	}

	/**
	 * Returns the shared factory, so anything registered through it affects every later wrap made
	 * by this class.
	 */
	public static ComWrapperFactory getRegistry()
	{
		return registry;
	}

	/**
	 * Returns str itself when it is not null, and an empty string when it is.
	 */
	static String nullToEmpty(String str)
	{
		String result= str;
		if( str == null )
			result= "";
		return result;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * same message. This lets the cache expressions call it inside initializers and methods that
	 * declare no throws clause.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException exc)
		{
			throw new NoClassDefFoundError( exc.getMessage() );
		}
	}

	/**
	 * Acts as the NdMonitoredServer seen by COM without holding the server. Every call resolves it
	 * again through serverSource, so the wrapper follows whatever the reference currently holds.
	 */
	private static class ServerAdapter implements NdMonitoredServer
	{
		private ServerReference serverSource;
		private NdServerId serverId;

		/**
		 * Returns null when the reference yields no server. A server that exists but does not
		 * implement NdMonitoredServer throws IllegalArgumentException naming that interface.
		 */
		private NdMonitoredServer getServer()
		{
			NdServer server= serverSource.getServer();
			if( server != null && !(server instanceof NdMonitoredServer) )
				throw new IllegalArgumentException( NdStrings.formatOne("ServerDoesNotSupportInterface", (ComDeploymentSupport.monitoredServerClass==null? ( ComDeploymentSupport.monitoredServerClass= ComDeploymentSupport.loadClass("com.quarilix.server.base.NdMonitoredServer") ): ComDeploymentSupport.monitoredServerClass).getName()) );
			return (NdMonitoredServer)server;
		}

		ServerAdapter(NdServerId serverId, ServerReference serverSource)
		{
			this.serverSource= serverSource;
			this.serverId= serverId;
		}

		public void addNdExceptionListener(NdExceptionListener eventListener)
		{
			// Adding needs a live server. With none, IllegalStateException reports the description
			// of the stored serverId.
			NdMonitoredServer server= getServer();
			if( server != null )
				server.addNdExceptionListener(eventListener);
			else
				throw new IllegalStateException( NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()) );
		}

		public void removeNdExceptionListener(NdExceptionListener eventListener)
		{
			// Removing with no server does nothing, so removing a listener after shutdown raises
			// no error.
			NdMonitoredServer server= getServer();
			if( server != null )
				server.removeNdExceptionListener(eventListener);
		}

		public void addNdServerManagementListener(NdServerManagementListener eventListener)
		{
			NdMonitoredServer server= getServer();
			if( server != null )
				server.addNdServerManagementListener(eventListener);
			else
				throw new IllegalStateException( NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()) );
		}

		public void removeNdServerManagementListener(NdServerManagementListener eventListener)
		{
			NdMonitoredServer server= getServer();
			if( server != null )
				server.removeNdServerManagementListener(eventListener);
		}
	}

	/**
	 * Same lookup rules as ServerAdapter, except the server itself must implement
	 * NdMonitoredSystemOutStream, since it is cast to that interface.
	 */
	private static class OutStreamAdapter implements NdMonitoredSystemOutStream
	{
		private ServerReference serverSource;
		private NdServerId serverId;

		/**
		 * Null means no server. A server lacking the out-stream interface throws
		 * IllegalArgumentException naming it.
		 */
		private NdMonitoredSystemOutStream getOutStream()
		{
			NdServer server= serverSource.getServer();
			if( server != null && !(server instanceof NdMonitoredSystemOutStream) )
				throw new IllegalArgumentException( NdStrings.formatOne("ServerDoesNotSupportInterface", (ComDeploymentSupport.outStreamClass==null? ( ComDeploymentSupport.outStreamClass= ComDeploymentSupport.loadClass("com.quarilix.system.NdMonitoredSystemOutStream") ): ComDeploymentSupport.outStreamClass).getName()) );
			return (NdMonitoredSystemOutStream)server;
		}

		OutStreamAdapter(NdServerId serverId, ServerReference serverSource)
		{
			this.serverSource= serverSource;
			this.serverId= serverId;
		}

		/**
		 * Throws IllegalStateException when no server is present, so a listener is never silently
		 * dropped on add.
		 */
		public void addOutStreamListener(NdStringWriterListener eventListener)
		{
			NdMonitoredSystemOutStream outStream= getOutStream();
			if( outStream != null )
				outStream.addOutStreamListener(eventListener);
			else
				throw new IllegalStateException( NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()) );
		}

		/**
		 * A missing server makes removal a no-op, matching ServerAdapter.
		 */
		public void removeOutStreamListener(NdStringWriterListener eventListener)
		{
			NdMonitoredSystemOutStream outStream= getOutStream();
			if( outStream != null )
				outStream.removeOutStreamListener(eventListener);
		}
	}

	/**
	 * Mirror of OutStreamAdapter for the error stream; the server must implement
	 * NdMonitoredSystemErrStream.
	 */
	private static class ErrStreamAdapter implements NdMonitoredSystemErrStream
	{
		private ServerReference serverSource;
		private NdServerId serverId;

		/**
		 * Null means no server. A server lacking the err-stream interface throws
		 * IllegalArgumentException naming it.
		 */
		private NdMonitoredSystemErrStream getErrStream()
		{
			NdServer server= serverSource.getServer();
			if( server != null && !(server instanceof NdMonitoredSystemErrStream) )
				throw new IllegalArgumentException( NdStrings.formatOne("ServerDoesNotSupportInterface", (ComDeploymentSupport.errStreamClass==null? ( ComDeploymentSupport.errStreamClass= ComDeploymentSupport.loadClass("com.quarilix.system.NdMonitoredSystemErrStream") ): ComDeploymentSupport.errStreamClass).getName()) );
			return (NdMonitoredSystemErrStream)server;
		}

		ErrStreamAdapter(NdServerId serverId, ServerReference serverSource)
		{
			this.serverSource= serverSource;
			this.serverId= serverId;
		}

		/**
		 * Adding after the server is gone throws IllegalStateException with the server
		 * description.
		 */
		public void addErrStreamListener(NdStringWriterListener eventListener)
		{
			NdMonitoredSystemErrStream errStream= getErrStream();
			if( errStream != null )
				errStream.addErrStreamListener(eventListener);
			else
				throw new IllegalStateException( NdStrings.formatOne("AttemptToAccessServerAfterShutdown", serverId.getDescription()) );
		}

		/**
		 * Removal with no server is ignored rather than reported.
		 */
		public void removeErrStreamListener(NdStringWriterListener eventListener)
		{
			NdMonitoredSystemErrStream errStream= getErrStream();
			if( errStream != null )
				errStream.removeErrStreamListener(eventListener);
		}
	}
}
