package com.quarilix.server.deploy;

import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Server deployment backed by a stateless server: each invocation of a
 * deployed service runs in a new service session, within a prepared and
 * validated transaction context.
 */
public abstract class NdStatelessServerDeploymentBase extends
		NdServerDeploymentBase
{

	/**
	 * Creates a local server for the given configuration object.
	 */
	@Override
	protected NdLocalServer createServer(NdServerConfig serverConfig)
			throws NdLocalServerException
	{
		// Creation goes through createStatelessServer, so a configuration that names a different
		// server class fails with an NdLocalServerException, not a ClassCastException.
		return NdStatelessServer.createStatelessServer(serverConfig);
	}

	/**
	 * Empty constructor.
	 */
	protected NdStatelessServerDeploymentBase()
	{
		super();
	}

	/**
	 * Constructs a stateless server deployment with the given server
	 * configuration factory.
	 * 
	 * @param creator
	 *            Object which created this deployment.
	 * @param serverConfigFactory
	 *            Server configuration factory to get configuration information
	 *            from.
	 * @throws NdLocalServerException
	 *             is there is an error creating the server configuration
	 *             object.
	 */
	protected NdStatelessServerDeploymentBase(Object creator,
			NdServerConfigFactory serverConfigFactory)
			throws NdLocalServerException
	{
		super(creator, serverConfigFactory);
	}

	/**
	 * Constructs a stateless server deployment with the given configuration
	 * file.
	 * 
	 * @param creator
	 *            Creator for this deployment.
	 * @param configFileName
	 *            Configuration file to use.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration file and
	 *             creating the server.
	 */
	protected NdStatelessServerDeploymentBase(Object creator,
			String configFileName) throws NdLocalServerException
	{
		// Same as the three-argument form with a null class loading context.
		this(creator, configFileName, null);
	}

	/**
	 * Constructs a stateless server deployment with the given configuration
	 * file.
	 * 
	 * @param creator
	 *            Creator for this deployment.
	 * @param configFileName
	 *            Configuration file to use.
	 * @param classLoadingContext
	 *            Class loading context provided by the creator of the server.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration file and
	 *             creating the server.
	 */
	protected NdStatelessServerDeploymentBase(Object creator,
			String configFileName, Object[] classLoadingContext)
			throws NdLocalServerException
	{
		super(creator, configFileName, classLoadingContext);
	}

	/**
	 * Constructs a stateless server deployment with the given configuration
	 * buffer.
	 * 
	 * @param creator
	 *            Creator for this deployment.
	 * @param configBuffer
	 *            Configuration buffer to use.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration buffer and
	 *             creating the server.
	 */
	protected NdStatelessServerDeploymentBase(Object creator,
			StringBuffer configBuffer) throws NdLocalServerException
	{
		// Same as the three-argument form with a null class loading context.
		this(creator, configBuffer, null);
	}

	/**
	 * Constructs a stateless server deployment with the given configuration
	 * buffer. Makes use of the given class loading context during deployment.
	 * 
	 * @param creator
	 *            Creator for this deployment.
	 * @param configBuffer
	 *            Configuration buffer to use.
	 * @param classLoadingContext
	 *            Class loading context provided by the creator of the server.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration buffer and
	 *             creating the server.
	 */
	protected NdStatelessServerDeploymentBase(Object creator,
			StringBuffer configBuffer, Object[] classLoadingContext)
			throws NdLocalServerException
	{
		super(creator, configBuffer, classLoadingContext);
	}

	@Override
	protected void initializeServer(NdLocalServer localServer)
			throws NdServerDeploymentInitializationException
	{
		// The server must be an NdStatelessServer. Validation runs with a null class loading
		// context, so the validation sessions get none.
		try
		{
			((NdStatelessServer) localServer).initialize(null);
		}
		catch (NdServerException e)
		{
			// Any validation failure is reported as a deployment initialization failure for this
			// server id.
			throw new NdServerDeploymentInitializationException(getServerId(),
					e);
		}
	}

	/**
	 * Invokes the given entry point with the given service arguments, in a
	 * service located in one of the deployed applications. The service is
	 * specified by its name.
	 * 
	 * @param serviceName
	 *            Name of the service to invoke.
	 * @param entryPointId
	 *            Id of the entry point of the service.
	 * @param clientContextId
	 *            Client context id of the service.
	 * @param serviceArgs
	 *            Arguments of the service.
	 * @param classLoadingContext
	 *            Class loading context associated with the service originator.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error invoking the service.
	 */
	public Object invokeDeployment(String serviceName, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeDeployment(serviceName, entryPointId, clientContextId,
				serviceArgs, classLoadingContext, null);
	}

	/**
	 * Invokes the given entry point with the given service arguments, in a
	 * service located in one of the deployed applications. The service is
	 * specified by its name.
	 * 
	 * @param serviceName
	 *            Name of the service to invoke.
	 * @param entryPointId
	 *            Id of the entry point of the service.
	 * @param clientContextId
	 *            Client context id of the service.
	 * @param serviceArgs
	 *            Arguments of the service.
	 * @param classLoadingContext
	 *            Class loading context associated with the service originator.
	 * @param userClientContext
	 *            User provided client context, passed on to the service client
	 *            context; may be null.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error invoking the service.
	 */
	public Object invokeDeployment(String serviceName, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext, Object userClientContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		NdStatelessServer localServer = null;
		Object result = null;
		try
		{
			// The transaction context is prepared before the server lookup. validateTxContext runs
			// only after a successful invocation and is skipped when an exception is thrown.
			prepareTxContext();
			// A local server that is not an NdStatelessServer raises ClassCastException. It is
			// caught below as a RuntimeException.
			localServer = (NdStatelessServer) getLocalServerInternal();
			result =  localServer.invokeService(serviceName,
					entryPointId, clientContextId, serviceArgs,
					classLoadingContext, userClientContext);
			validateTxContext();
			return result;

		}
		catch (RuntimeException e)
		{
			// Only runtime exceptions are wrapped here, keyed by the service name. The checked
			// exceptions from invokeService propagate unchanged.
			NdLocalServerException localServerException = new NdLocalServerException(
					getServerId(), NdStrings.formatMessage(
							"FailedToInvokeService", serviceName), e);

			// localServer stays null when preparation, the lookup or the cast failed. In that case
			// no listener is notified, but the exception is still thrown.
			if (localServer != null)
			{
				localServer.notifyException(localServerException);
			}
			throw localServerException;
		}
	}

	/**
	 * Invokes the given entry point with the given service arguments, in a
	 * service located in one of the deployed applications. The service is
	 * specified by its name.
	 * <p>
	 * This call is equivalent to
	 * 
	 * <pre>
	 * invokeDeployment(serviceName, entryPointId, clientContextId, serviceArgs, null)
	 * </pre>
	 * 
	 * 
	 * @param serviceName
	 *            Name of the service to invoke.
	 * @param entryPointId
	 *            Id of the entry point of the service.
	 * @param clientContextId
	 *            Client context id that is associated with this invokation.
	 * @param serviceArgs
	 *            Arguments of the service.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error invoking the service.
	 */
	public Object invokeDeployment(String serviceName, String entryPointId,
			String clientContextId, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		// Same as the five-argument form with a null class loading context.
		return invokeDeployment(serviceName, entryPointId, clientContextId,
				serviceArgs, null);
	}

	/**
	 * Invokes the service with the given arguments, using the given client
	 * context id.
	 * <p>
	 * This call is equivalent to
	 * 
	 * <pre>
	 * invokeDeployment(serviceName, null, clientContextId, serviceArgs)
	 * </pre>
	 * 
	 * @param serviceName
	 *            Name of the service to invoke.
	 * @param clientContextId
	 *            Client context id that is associated with this invokation.
	 * @param serviceArgs
	 *            Arguments of the service.
	 * @return Object return from the service.
	 * @throws NdLocalServerException
	 *             If there is an error with the local server.
	 */
	public Object invokeDeployment(String serviceName, String clientContextId,
			Object[] serviceArgs) throws NdLocalServerException,
			NdServiceSessionException, NdServiceException
	{
		// The entry point id is null here, so no particular entry point is requested.
		return invokeDeployment(serviceName, null, clientContextId, serviceArgs);
	}

	/**
	 * Invokes the service with the given arguments.
	 * <p>
	 * This call is equivalent to
	 * <code>invokeDeployment(serviceName, null, serviceArgs)</code>.
	 * 
	 * @param serviceName
	 *            Name of the service to invoke.
	 * @param serviceArgs
	 *            Arguments of the service.
	 * @return Object return from the service.
	 * @throws NdLocalServerException
	 *             If there is an error with the local server.
	 */
	public Object invokeDeployment(String serviceName, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		// The client context id is null here.
		return invokeDeployment(serviceName, null, serviceArgs);
	}

	/**
	 * Invokes the given entry point with the given service arguments, in a
	 * deployed service.
	 * <p>
	 * This call is equivalent to
	 * 
	 * <pre>
	 * invokeDeployment(service, entryPointId, clientContextId, serviceArgs, null)
	 * </pre>
	 * 
	 * @param service
	 *            Service to invoke.
	 * @param entryPointId
	 *            Id of the entry point of the service.
	 * @param clientContextId
	 *            Client context id that is associated with this invokation.
	 * @param serviceArgs
	 *            Service arguments.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error invoking the service.
	 */
	public Object invokeDeployment(NdService service, String entryPointId,
			String clientContextId, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeDeployment(service, entryPointId, clientContextId,
				serviceArgs, null);
	}

	/**
	 * Invokes the given entry point with the given service arguments, in a
	 * deployed service.
	 * 
	 * @param service
	 *            Service to invoke.
	 * @param entryPointId
	 *            Id of the entry point of the service.
	 * @param clientContextId
	 *            Client context id that is associated with this invokation.
	 * @param serviceArgs
	 *            Service arguments.
	 * @param classLoadingContext
	 *            Class loading context associated with the service originator.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error invoking the service.
	 */
	public Object invokeDeployment(NdService service, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		return invokeDeployment(service, entryPointId, clientContextId,
				serviceArgs, classLoadingContext, null);
	}

	/**
	 * Invokes the given entry point with the given service arguments, in a
	 * deployed service.
	 * 
	 * @param service
	 *            Service to invoke.
	 * @param entryPointId
	 *            Id of the entry point of the service.
	 * @param clientContextId
	 *            Client context id that is associated with this invokation.
	 * @param serviceArgs
	 *            Service arguments.
	 * @param classLoadingContext
	 *            Class loading context associated with the service originator.
	 * @param userClientContext
	 *            User provided client context, passed on to the service client
	 *            context; may be null.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error invoking the service.
	 */
	public Object invokeDeployment(NdService service, String entryPointId,
			String clientContextId, Object[] serviceArgs,
			NdClassLoadingContext classLoadingContext, Object userClientContext)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		Object result = null;
		NdStatelessServer localServer = null;
		try
		{
			prepareTxContext();
			localServer = (NdStatelessServer) getLocalServerInternal();
			// The service object is handed to the server as given. The server checks that it is
			// manageable.
			result =  localServer.invokeService(service, entryPointId,
					clientContextId, serviceArgs, classLoadingContext,
					userClientContext);
			validateTxContext();
			return result;
		}
		catch (RuntimeException e)
		{
			// Here the wrapper is an NdServiceException keyed by the service's own id, not an
			// NdLocalServerException keyed by the server id.
			NdServiceException serviceException = new NdServiceException(service
					.getServiceId(), NdStrings.formatMessage(
					"FailedToInvokeService", service.getServiceId()
							.getServiceName()), e);

			// A local service receives the notification itself. Other services are reported
			// through the server, if one was obtained.
			if (service instanceof NdLocalService)
			{
				((NdLocalService) service).notifyException(serviceException);
			}
			else if (localServer != null)
			{
				localServer.notifyException(serviceException);
			}
			throw serviceException;
		}
	}

	/**
	 * Invokes the service with the given arguments, using the given client
	 * context id.
	 * <p>
	 * This call is equivalent to
	 * 
	 * <pre>
	 * invokeDeployment(service, null, clientContextId, serviceArgs)
	 * </pre>
	 * 
	 * @param service
	 *            Service to invoke.
	 * @param clientContextId
	 *            Client context id that is associated with this invokation.
	 * @param serviceArgs
	 *            Service arguments.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error with the local server.
	 */
	public Object invokeDeployment(NdService service, String clientContextId,
			Object[] serviceArgs) throws NdLocalServerException,
			NdServiceSessionException, NdServiceException
	{
		return invokeDeployment(service, null, clientContextId, serviceArgs);
	}

	/**
	 * Invokes the service with the given arguments.
	 * <p>
	 * This call is equivalent to
	 * 
	 * <pre>
	 * invokeDeployment(service, null, serviceArgs)
	 * </pre>
	 * 
	 * @param service
	 *            Service to invoke.
	 * @param serviceArgs
	 *            Service arguments.
	 * @return Object that is the result of invoking the service.
	 * @throws NdLocalServerException
	 *             If there is an error with the local server.
	 */
	public Object invokeDeployment(NdService service, Object[] serviceArgs)
			throws NdLocalServerException, NdServiceSessionException,
			NdServiceException
	{
		// Both entry point id and client context id end up null.
		return invokeDeployment(service, null, serviceArgs);
	}

	/**
	 * Each lookup goes through the deployment's current local server. The named service must be an
	 * NdManagedService.
	 */
	protected NdMonitoredServiceSession getLocalMonitoredServiceSession(
			String serviceName, String serviceSessionId)
			throws NdLocalServerException
	{
		return ((NdManagedService) getLocalServerInternal().getService(
				serviceName)).getMonitoredServiceSession(serviceSessionId);
	}

	protected NdMonitoredServiceAgent getLocalMonitoredServiceAgent(
			String serviceName, String agentId) throws NdLocalServerException
	{
		return ((NdManagedService) getLocalServerInternal().getService(
				serviceName)).getMonitoredServiceAgent(agentId);
	}

	protected NdInteractiveServiceSession getLocalInteractiveServiceSession(
			String serviceName, String serviceSessionId)
			throws NdLocalServerException
	{
		return ((NdManagedService) getLocalServerInternal().getService(
				serviceName)).getInteractiveServiceSession(serviceSessionId);
	}
}
