package com.quarilix.server.deploy;

import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerStatistics;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceSessionDebugFilter;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceStatistics;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.logging.NdNamedLogger;

/**
 * Implementation of rules server, executing a stateless protocol with each
 * service it manages.
 */
public class NdStatelessServer extends NdLocalServer
{

	/**
	 * Whether the service sessions have already been validated once by
	 * {@link #initialize(NdClassLoadingContext)}.
	 */
	private boolean validated;

	/**
	 * Constructs a stateless server using the given server configuration.
	 * 
	 * @param serverConfig
	 *            Server configuration to use.
	 * @throws NdLocalServerException
	 *             If there is an error reading and creating the server.
	 */
	public NdStatelessServer(NdServerConfig serverConfig)
			throws NdLocalServerException
	{
		// The no-argument constructor runs first, and the configuration is applied only
		// afterwards, through configure.
		this();
		configure(serverConfig);
	}

	/**
	 * Constructs an unconfigured stateless server.
	 * 
	 * @throws NdLocalServerException
	 *             If there is an error configuring the server.
	 */
	protected NdStatelessServer() throws NdLocalServerException
	{
	}

	/**
	 * Creates the execution context with a newly created service session for
	 * the given service, using the service client context created by the
	 * service's context factory.
	 */
	private NdServiceExecContext createServiceExecContext(NdService service,
			String clientContextId, NdClassLoadingContext classLoadingContext,
			boolean debugRequested) throws NdLocalServerException,
			NdServiceSessionException, NdServiceException
	{
		// The cast requires every service passed in to be an NdManagedService. Callers check this
		// first; initialize casts without checking.
		NdServiceClientContextFactory serviceClientContextFactory = ((NdManagedService) service)
				.getClientContextFactory();
		// A service without a client context factory cannot get a session. The exception is
		// reported to the service's listeners first and then thrown.
		if (serviceClientContextFactory != null)
		{
			// now create the service client context
			NdDeployServiceClientContext serviceClientContext = null;
			try
			{
				// The factory must return an NdDeployServiceClientContext. Any other type ends in
				// the ClassCastException branch below and is reported as an incorrect factory for
				// this service.
				serviceClientContext = (NdDeployServiceClientContext) serviceClientContextFactory
						.newServiceClientContext(clientContextId);
				// Every client context gets the same static clone handler that this server class
				// shares across all instances and threads.
				serviceClientContext.setSessionStateInputObject(sessionStateInput);
				serviceClientContext
						.setClassLoadingContext(classLoadingContext);
				serviceClientContext.setDebuggingRequested(debugRequested);
			}
			catch (ClassCastException e)
			{
				NdServiceException serviceException = new NdServiceException(
						service.getServiceId(), NdStrings.formatMessage(
								"IncorrectServiceClientContextFactory", service
										.getServiceId().getServiceName()), e);
				notifyServiceException(service, serviceException);
				throw serviceException;
			}

			// now create the service session
			NdServiceSessionId serviceSessionId = null;
			try
			{
				// Any runtime failure while creating the session is wrapped in an
				// NdServiceException carrying the service id. Listeners are notified before it is
				// thrown.
				serviceSessionId = service
						.createServiceSession(serviceClientContext);

				if (NdNamedLogger.isLogLevelEnabled(logger.getLevel(), NdLogLevel.FINE))
					logger.fine("Created session with Id: "
							+ serviceSessionId.getIdentifierString());
			}
			catch (RuntimeException e)
			{
				NdServiceException serviceException = new NdServiceException(
						service.getServiceId(), e);
				notifyServiceException(service, serviceException);
				throw serviceException;
			}

			// finally, the execution context.
			try
			{
				// If the exec context cannot be obtained, the session created just above is
				// aborted, so a failed setup leaves no orphaned session.
				return ((NdManagedService) service).getServiceSessionManager()
						.getExecContext(serviceSessionId);
			}
			catch (RuntimeException e)
			{
				NdServiceException serviceException = new NdServiceException(
						service.getServiceId(), e);
				notifyServiceException(service, serviceException);

				// abort the service session just created.
				service.abortServiceSession(serviceSessionId);

				throw serviceException;
			}
		}
		else
		{
			// This branch is reached only when getClientContextFactory returned null.
			NdServiceException serviceException = new NdServiceException(
					service.getServiceId(), NdStrings.formatMessage(
							"NoServiceClientContextFactory", service
									.getServiceId().getServiceName()));
			notifyServiceException(service, serviceException);
			throw serviceException;
		}
	}

	/**
	 * Asks the service's debug filter, if any, whether a new service session
	 * should be debugged.
	 * 
	 * @return true if a new service session for the service should be debugged,
	 *         false otherwise.
	 */
	private boolean shouldDebugServiceSession(NdManagedService service,
			String entryPointId, String clientContextId, Object[] serviceArgs)
	{
		// Without a debug filter, every new session asks for debugging. Only a filter can turn it
		// off.
		boolean debug = true;

		NdServiceSessionDebugFilter debugFilter = service
				.getServiceSessionDebugFilter();
		if (debugFilter != null)
		{
			// The filter sees the client context id, the entry point id and the raw service
			// arguments, before any session exists.
			debug = debugFilter
					.isDebuggingRequested(new NdStatelessServiceSessionInitializationInfo(
							clientContextId, entryPointId, serviceArgs));
		}

		return debug;
	}

	/**
	 * Creates a new temporary session and then invokes the service with the
	 * given entry point.
	 */
	private Object invokeServiceInternal(NdService service,
			String entryPointId, String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext, Object userClientContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		// A null service also fails this test, because instanceof is false for null. The else
		// branch below tells the two cases apart.
		if (service instanceof NdManagedService)
		{

			NdServiceExecContext execContext = createServiceExecContext(
					service, clientContextId, classLoadingContext,
					shouldDebugServiceSession((NdManagedService) service,
							entryPointId, clientContextId, serviceArgs));
			// When the clone handler asks for it, a second session is created. It is never
			// debugged and is passivated, then handed to prepareCloneableSession. The invoked
			// session is still execContext's.
			if (sessionStateInput.needsCloning(execContext))
			{
				boolean cloned = false;
				try
				{
					NdServiceExecContext cloningContext = createServiceExecContext(
							service, clientContextId, classLoadingContext, false);
					service.passivateServiceSession(cloningContext
							.getServiceSessionId());
					sessionStateInput.prepareCloneableSession(cloningContext);
					cloned = true;
				}
				finally
				{
					// abort the invocation session if the cloning session could not be set up
					if (!cloned)
						service.abortServiceSession(execContext.getServiceSessionId());
				}
			}
			// User context, entry point and arguments are set on the client context before
			// startInvocation, so the session can read them from its first run.
			NdDeployServiceClientContext serviceClientContext = (NdDeployServiceClientContext) execContext
					.getServiceClientContext();
			serviceClientContext.setUserClientContext(userClientContext);
			serviceClientContext.setServiceEntryPointId(entryPointId);
			serviceClientContext.setServiceArgs(serviceArgs);

			NdServiceSessionId serviceSessionId = execContext
					.getServiceSessionId();

			Object result = null;
			try
			{
				// startInvocation and endInvocation bracket the whole run. If a RuntimeException
				// occurs, endInvocation is skipped and the session is aborted instead.
				serviceClientContext.startInvocation(execContext);

				int invocationCount = 0;
				int maxServiceInvocationCount = serviceClientContext
						.getMaxServiceInvocationCount();
				// The body always runs at least once. It repeats only while questions are pending.
				// A max of -1 means no limit. Otherwise the max bounds the total runs: with max 3
				// the session runs 3 times, and with max 0 or 1 it runs once, because the counter
				// is incremented before it is compared.
				do
				{
					service.invokeServiceSession(serviceSessionId);
				}
				while (execContext.getPendingQuestions()
						&& ((maxServiceInvocationCount == -1) || (++invocationCount < maxServiceInvocationCount)));

				// The result is read before endInvocation, while the invocation is still open.
				result = serviceClientContext.getServiceResult(execContext);

				serviceClientContext.endInvocation(execContext);
			}
			catch (RuntimeException e)
			{
				NdServiceSessionException sessionException = new NdServiceSessionException(
						execContext, e);
				notifyServiceException(service, sessionException);

				// abort the service session just created

				service.abortServiceSession(serviceSessionId);

				throw sessionException;
			}

			// Logged at level ALL, and only after a successful run. The argument array is
			// concatenated as an object, not element by element.
			logger.log(NdLogLevel.ALL, "Invoked service: "
					+ service.getServiceId().getServiceName()
					+ " Entry Point:" + entryPointId
					+ " ServiceArgs:" + serviceArgs);

			try
			{
				// The session is terminated only after a successful run. If termination fails, the
				// computed result is discarded and a session exception is thrown.
				service.terminateServiceSession(serviceSessionId);
			}
			catch (RuntimeException e)
			{
				NdServiceSessionException sessionException = new NdServiceSessionException(
						execContext, e);
				notifyServiceException(service, sessionException);
				throw sessionException;
			}

			return result;
		}
		else
		{
			NdLocalServerException serverException;
			if (service == null)
			{
				serverException = new NdLocalServerException(getServerId(),
						NdStrings.getMessage("InvokeOnNullService"));
			}
			else
			{
				serverException = new NdLocalServerException(getServerId(),
						NdStrings.formatMessage("ServiceNotManageable", service
								.getServiceId().getServiceName()));
			}

			notifyException(serverException);
			throw serverException;
		}
	}

	public Object invokeService(NdService service, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeService(service, entryPointId, clientContextId,
				serviceArgs, classLoadingContext, null);
	}

	public Object invokeService(NdService service, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext, Object userClientContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		// Runtime exceptions that escape the internal call are wrapped as NdServiceException for
		// this service. Checked exceptions pass through unchanged.
		try
		{
			return invokeServiceInternal(service, entryPointId, clientContextId,
					serviceArgs, classLoadingContext, userClientContext);
		}
		catch (RuntimeException e)
		{
			NdServiceException serviceException = new NdServiceException(service
					.getServiceId(), e);
			notifyServiceException(service, serviceException);
			throw serviceException;
		}
	}

	public Object invokeService(NdService service, String entryPointId,
			String clientContextId, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		try
		{
			// Same as the full overload, but with no class loading context and no user client
			// context.
			return invokeServiceInternal(service, entryPointId, clientContextId,
					serviceArgs, null, null);
		}
		catch (RuntimeException e)
		{
			NdServiceException serviceException = new NdServiceException(service
					.getServiceId(), e);
			notifyServiceException(service, serviceException);
			throw serviceException;
		}
	}

	public Object invokeService(NdService service, String clientContextId,
			Object[] serviceArgs) throws NdLocalServerException,
			NdServiceSessionException, NdServiceException
	{
		try
		{
			// The entry point id is null here, so no particular entry point is requested.
			return invokeServiceInternal(service, null, clientContextId,
					serviceArgs, null, null);
		}
		catch (RuntimeException e)
		{
			NdServiceException serviceException = new NdServiceException(service
					.getServiceId(), e);
			notifyServiceException(service, serviceException);
			throw serviceException;
		}
	}

	public Object invokeService(NdService service, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeService(service, null, serviceArgs);
	}

	public Object invokeService(String serviceName, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeService(serviceName, entryPointId, clientContextId,
				serviceArgs, classLoadingContext, null);
	}

	public Object invokeService(String serviceName, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext, Object userClientContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		// Name-based overloads resolve the service once and then delegate to the NdService
		// overloads, which add the runtime-exception wrapping.
		return invokeService(getExistingService(serviceName), entryPointId,
				clientContextId, serviceArgs, classLoadingContext,
				userClientContext);
	}

	public Object invokeService(String serviceName, String entryPointId,
			String clientContextId, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeService(getExistingService(serviceName), entryPointId,
				clientContextId, serviceArgs);
	}

	public Object invokeService(String serviceName, String clientContextId,
			Object[] serviceArgs) throws NdLocalServerException,
			NdServiceSessionException, NdServiceException
	{
		return invokeService(getExistingService(serviceName), clientContextId,
				serviceArgs);
	}

	public Object invokeService(String serviceName, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeService(serviceName, null, serviceArgs);
	}

	protected NdMonitoredServer getLocalMonitoredServer()
	{
		// The server itself implements the monitored server interface, so it returns itself rather
		// than a separate object.
		return this;
	}

	protected NdMonitoredServiceManager getLocalMonitoredServiceManager()
	{
		// The cast requires the service manager to implement NdMonitoredServiceManager.
		return (NdMonitoredServiceManager) getServiceManager();
	}

	protected NdMonitoredService getLocalMonitoredService(String serviceName)
	{
		return (NdMonitoredService) getService(serviceName);
	}

	protected NdMonitoredServiceSessionManager getLocalMonitoredServiceSessionManager(
			String serviceName)
	{
		// The named service must be an NdManagedService, and its session manager must be
		// monitorable.
		return (NdMonitoredServiceSessionManager) ((NdManagedService) getService(serviceName))
				.getServiceSessionManager();
	}

	protected NdMonitoredServiceSession getLocalMonitoredServiceSession(
			String serviceName, String serviceSessionId)
	{
		return ((NdManagedService) getService(serviceName))
				.getMonitoredServiceSession(serviceSessionId);
	}

	protected NdMonitoredServiceAgent getLocalMonitoredServiceAgent(
			String serviceName, String agentId)
	{
		return ((NdManagedService) getService(serviceName))
				.getMonitoredServiceAgent(agentId);
	}

	protected NdMonitoredSystemOutStream getLocalMonitoredSystemOutStream()
	{
		// The server itself also serves as the monitored stdout and stderr streams.
		return this;
	}

	protected NdMonitoredSystemErrStream getLocalMonitoredSystemErrStream()
	{
		return this;
	}

	protected NdInteractiveServiceSession getLocalInteractiveServiceSession(
			String serviceName, String serviceSessionId)
			throws NdLocalServerException
	{
		return ((NdManagedService) getService(serviceName))
				.getInteractiveServiceSession(serviceSessionId);
	}

	/**
	 * Delegates to {@link NdLocalServer#createServer(NdServerConfig)} with the
	 * given server config object.
	 * 
	 * @param serverConfig
	 *            Server config object.
	 * @return Newly created server.
	 * @throws NdLocalServerException
	 *             If there is an error reading the server configuration or
	 *             creating the server.
	 */
	public static NdStatelessServer createStatelessServer(
			NdServerConfig serverConfig) throws NdLocalServerException
	{
		NdStatelessServer statelessServer = null;
		try
		{
			// createServer builds whatever server class the configuration names. If that is not an
			// NdStatelessServer, the cast fails and is reported using the configured name as the
			// server id.
			statelessServer = (NdStatelessServer) NdLocalServer
					.createServer(serverConfig);
		}
		catch (ClassCastException e)
		{
			throw new NdLocalServerException(new NdServerId(serverConfig
					.getName()), NdStrings
					.getMessage("CreateServerFromConfigFailed"), e);
		}

		logger
				.fine("Created Blaze rules service server with configFile at: "
						+ serverConfig.getBaseFilePath());

		return (statelessServer);
	}

	/**
	 * Delegates to {@link NdLocalServer#createServer(String)} with the given
	 * config file name.
	 * 
	 * @param configFileName
	 *            Name of configuration file.
	 * @return Newly created server.
	 * @throws NdLocalServerException
	 *             If there is an error reading the server configuration or
	 *             creating the server.
	 */
	public static NdStatelessServer createStatelessServer(String configFileName)
			throws NdLocalServerException
	{
		return createStatelessServer(configFileName, null);
	}

	/**
	 * Delegates to {@link NdLocalServer#createServer(String, Object[])} with
	 * the given config file name and class loading context.
	 * 
	 * @param configFileName
	 *            Name of configuration file.
	 * @param classLoadingContext
	 *            Class loading context passed on to the server creation.
	 * @return Newly created server.
	 * @throws NdLocalServerException
	 *             If there is an error reading the server configuration or
	 *             creating the server.
	 */
	public static NdStatelessServer createStatelessServer(String configFileName,
			Object[] classLoadingContext) throws NdLocalServerException
	{
		NdStatelessServer statelessServer = null;
		try
		{
			statelessServer = (NdStatelessServer) NdLocalServer.createServer(
					configFileName, classLoadingContext);
		}
		catch (ClassCastException e)
		{
			// The server id here is the config file name, because no server exists yet to supply
			// one.
			throw new NdLocalServerException(new NdServerId(configFileName),
					NdStrings.getMessage("CreateServerFromConfigFileNameFailed"),
					e);
		}

		logger
				.fine("Created Blaze rules service server with arguments: "
						+ classLoadingContext);

		logger.fine("config file: " + configFileName);

		return (statelessServer);
	}

	/**
	 * Delegates to {@link NdLocalServer#createServer(StringBuffer, Object[])}
	 * with the given config buffer and class loading context.
	 * 
	 * @param configBuffer
	 *            Server configuration buffer.
	 * @param classLoadingContext
	 *            Class loading context passed on to the server creation.
	 * @return Newly created server.
	 * @throws NdLocalServerException
	 *             If there is an error reading the server configuration or
	 *             creating the server.
	 */
	public static NdStatelessServer createStatelessServer(
			StringBuffer configBuffer, Object[] classLoadingContext)
			throws NdLocalServerException
	{
		NdStatelessServer statelessServer = null;
		try
		{
			statelessServer = (NdStatelessServer) NdLocalServer.createServer(
					configBuffer, classLoadingContext);
		}
		catch (ClassCastException e)
		{
			// The whole configuration buffer text becomes the server id in the error.
			throw new NdLocalServerException(new NdServerId(configBuffer
					.toString()), NdStrings
					.getMessage("CreateServerFromConfigBufferFailed"), e);
		}

		logger.fine("Created Blaze rules service server with arguments: ("
				+ classLoadingContext + ") \\n configBuffer: " + configBuffer);

		return (statelessServer);
	}

	/**
	 * Delegates to {@link NdLocalServer#createServer()} to create a stateless
	 * server.
	 * 
	 * @return Newly created server.
	 * @throws NdLocalServerException
	 *             If there is an error reading the server configuration or
	 *             creating the server.
	 */
	public static NdStatelessServer createStatelessServer()
			throws NdLocalServerException
	{
		NdStatelessServer statelessServer = null;
		try
		{
			statelessServer = (NdStatelessServer) NdLocalServer.createServer();
		}
		catch (ClassCastException e)
		{
			// With the default configuration there is no name to use, so the id is the localized
			// Unknown string.
			NdServerId serverId = new NdServerId(NdStrings.getMessage("Unknown"));
			throw new NdLocalServerException(serverId, NdStrings
					.getMessage("CreateServerFromDefaultConfigFailed"), e);
		}

		logger.fine("Created Blaze rules service server");

		return (statelessServer);
	}

	/**
	 * Validates the services once by creating and terminating a service
	 * session for each service that has a client context factory, unless the
	 * server configuration disables this.
	 */
	public void initialize(NdClassLoadingContext classLoadingContext)
			throws NdServerException
	{

		// This check is made on every call and does not set validated. Disabled validation
		// therefore never marks the server as validated.
		if (getServerConfig().getDisableValidateServiceSessionOnInitialize())
		{
			// validation of service sessions is disabled
			return;
		}
		
		// The lock makes concurrent callers validate at most once. validated is set only after
		// every service passes, so one failure leaves it false and the next call starts again from
		// the first service.
		synchronized (this)
		{
			if (!validated)
			{
				NdServiceManager serviceManager = getServiceManager();
				NdServiceId[] serviceIds = serviceManager.getServiceIds();
				for (int i = 0; i < serviceIds.length; i++)
				{
					NdService service = serviceManager.getService(serviceIds[i]);
					// Services without a client context factory are skipped. Every service must
					// still be an NdManagedService, or this cast throws.
					if (((NdManagedService) service).getClientContextFactory() != null)
					{
						// The validation session has a null client context id and no debugging. It
						// is created and then terminated at once, without ever being invoked.
						NdServiceExecContext execContext = createServiceExecContext(
								service, null, classLoadingContext, false);

						try
						{
							service.terminateServiceSession(execContext
									.getServiceSessionId());
						}
						catch (RuntimeException e)
						{
							NdServiceSessionException sessionException = new NdServiceSessionException(
									execContext, e);
							notifyServiceException(service, sessionException);
							throw sessionException;
						}
					}
				}
				validated = true;
			}
		}
	}

	/**
	 * Overrides the <code>shutdown</code> method in
	 * <code>NdLocalServer</code> in order to output statistics to logger.
	 */
	@Override
	public void shutdown() throws NdServerException
	{
		// Statistics are gathered before the base shutdown runs, and only when a service manager
		// exists. They are logged after shutdown completes.
		NdServerStatistics serverStatistics = null;

		if (getServiceManager() != null)
		{
			serverStatistics = getStatistics();
		}

		super.shutdown();

		// The level is checked for null before isLogLevelEnabled is called with it.
		if (serverStatistics != null && logger.getLevel() != null && NdNamedLogger.isLogLevelEnabled(logger.getLevel(), NdLogLevel.FINE))
		{
			logger.fine("Shutting down blaze rules service server.....");
			logger.fine("Number of active threads: "
					+ serverStatistics.getActiveThreads().length);
			NdServiceStatistics[] serviceStatistics = serverStatistics
					.getServiceStatistics();
			int length = serviceStatistics.length;
			for (int i = 0; i < length; i++)
			{
				logger.fine(" Stats for service: "
						+ serviceStatistics[i].getServiceId().getServiceName());
				logger
						.fine("______________________________________________________");

				logger.fine("Number of processed service invocations: "
						+ serviceStatistics[i].getNumProcessedSessions());

				logger.fine("Number of pending sessions: "
						+ serviceStatistics[i].getNumPendingSessions());

				logger.fine("Total number of agents: "
						+ serviceStatistics[i].getNumAgents());

				logger.fine("Number of Executing agents: "
						+ serviceStatistics[i].getNumExecutingAgents());

				logger.fine("Number of free agents: "
						+ serviceStatistics[i].getNumFreeAgents());
				logger
						.fine("______________________________________________________");
			}

			logger.fine("Blaze rules service server is shut down.");
		}
	}

	// attributes
	private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdStatelessServer.class.getName());	
	
	/**
	 * One handler instance is shared by every server of this class and every invocation thread.
	 */
	private static final SessionCloneHandler sessionStateInput=new SessionCloneHandler(); 
}
