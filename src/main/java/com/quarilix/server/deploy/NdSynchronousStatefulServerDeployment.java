package com.quarilix.server.deploy;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.dotnet.DotNetStreamHandler;
import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServicePendingQuestionsList;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionDebugFilter;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdCloneException;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdSessionStateSerializer;
import com.quarilix.util.SessionIdGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The <code>NdSynchronousStatefulServerDeployment</code> is a <code>NdServerDeployment</code> implementation
 * that creates synchronous stateful deployments.
 */
public class NdSynchronousStatefulServerDeployment extends NdServerDeployment
					     implements Serializable
{

    /**
     * Customized deserialization support.
     */

    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
	NdServerDeploymentBase.DeploymentState state =
	    (NdServerDeploymentBase.DeploymentState)NdDotNETLib.readObjectHelper(in);
	try {
	    attachState(state);
	}
	catch (NdLocalServerException e)
	{
	    throw new NdWrappedIOException(e);
	}
	NdDotNETLib.defaultReadObjectHelper(in, this);
	initializeState();
    }

    /**
     * Customized serialization support.
     */

    private void writeObject(ObjectOutputStream out) throws IOException
    {
	NdDotNETLib.writeObjectHelper(out, getDeploymentState());
	NdDotNETLib.defaultWriteObjectHelper(out, this);
    }

    /**
     * Initializes the state; called from the constructors and after deserialization.
     */
    
    private void initializeState()
    {
    }

    private NdDeployServiceClientContext createClientContext(NdService service,
							     String sessionId)
	throws NdServiceException
    {
	NdServiceClientContextFactory fac =
	    ((NdManagedService)service).getClientContextFactory();

	if (fac != null)
	{
	    NdDeployServiceClientContext result;

	    try
	    {
		result = (NdDeployServiceClientContext)
			    fac.newServiceClientContext(sessionId);
	    }
	    catch (ClassCastException e)
	    {
		throw new NdServiceException(service.getServiceId(),
			    NdStrings.formatMessage("IncorrectServiceClientContextFactory",
						    service.getServiceId().getServiceName()),
			    e);
	    }
	    result.setReleaseServiceArgsEnabled(isReleaseServiceArgsEnabled());
	    return result;
	}
	else
	{
	    throw new NdServiceException(service.getServiceId(),
		NdStrings.formatMessage("NoServiceClientContextFactory",
					service.getServiceId().getServiceName()));
	}
    }
    
    private NdServiceSessionId createServiceSessionId(NdService service,
						      String sessionId,
						      NdClassLoadingContext classLoadingContext,
						      boolean debugFlag)
	throws NdLocalServerException, NdServiceException
    {
	NdDeployServiceClientContext clientContext =
	    createClientContext(service, sessionId);
	clientContext.setSessionStateInputObject(sessionStateHelper);
	clientContext.setClassLoadingContext(classLoadingContext);
	clientContext.setDebuggingRequested(debugFlag);

	return service.createServiceSession(clientContext);
    }
    
    private boolean isDebuggingRequested(NdService service,
					 String sessionId)
    {
	boolean isDebuggingRequested = true;
	NdServiceSessionDebugFilter serviceSessionDebugFilter =
	    ((NdManagedService)service).getServiceSessionDebugFilter();
	if (serviceSessionDebugFilter != null)
	{
	    isDebuggingRequested =
		serviceSessionDebugFilter.
		    isDebuggingRequested(new NdServiceSessionInitializationInfo(sessionId));
	}
	return isDebuggingRequested;
    }
    
    private NdServiceSessionDeployment createSessionDeployment(NdService service,
							       String sessionId,
							       NdClassLoadingContext classLoadingContext)
	throws NdLocalServerException, NdServiceException
    {
	NdServiceSessionId ssId =
	    createServiceSessionId(service, sessionId, classLoadingContext,
				   isDebuggingRequested(service, sessionId));
	String id = generateSessionId();
	NdServiceSessionDeployment result =
	    newSessionDeployment(service, id, id, ssId, sessionId);
	NdServiceExecContext execContext = result.getServiceExecContext();

	if (sessionStateHelper.needsCloning(execContext))
	{
	    // Create a second session without debugging, passivate it
	    // and hand its exec context to the clone helper
	    ssId = createServiceSessionId(service, sessionId, classLoadingContext, false);

	    NdService s = service;
	    s.passivateServiceSession(ssId);

	    NdServiceExecContext c =
		((NdManagedService)s).getServiceSessionManager().getExecContext(ssId);
	    sessionStateHelper.prepareCloneableSession(c);
	}
	
	return result;
    }
    
    private NdServiceSessionDeployment newSessionDeployment(NdService service,
							    String persistentId,
							    String sessionId,
							    NdServiceSessionId id,
							    String descr)
	throws NdLocalServerException, NdServiceException
    {
	return new NdServiceSessionDeployment(this, service.getServiceId(), 
					      persistentId, sessionId,
					      id, descr);
    }
					
    private NdServiceSessionDeployment
	loadSessionDeploymentFromStream(NdService service,
					ObjectInputStream extraInfo,
					String sessionId,
					NdClassLoadingContext classLoadingContext)
	throws NdServiceException
    {
	NdServiceSessionDeployment.registerSessionInputStreamInfo
	    (extraInfo, new ServiceExecDescriptor(this, service, sessionId, classLoadingContext));
	try
	{
	    return (NdServiceSessionDeployment)((NdPersistableServiceSession)
		    NdDotNETLib.readObjectHelper(extraInfo)).detachServiceSessionDeployment();
	}
	catch (NdWrappedIOException e)
	{
	    throw new NdServiceException(service.getServiceId(), e);
	}
	catch (IOException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
	catch (ClassNotFoundException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
	catch (RuntimeException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
	finally
	{
	    NdServiceSessionDeployment.unregisterSessionInputStreamInfo(extraInfo);
	}
    }
    
    private static final class DeploymentStreamFactory
	implements DotNetStreamHandler
    {
	DeploymentStreamFactory(ServiceExecDescriptor deploymentContext)
	{
	    this.deploymentContext = deploymentContext;
	}

	public ObjectInputStream openObjectInputStream(InputStream in) throws IOException
	{
	    ObjectInputStream result =
		NdDotNETLib.newJavaDeserializationStream(in, deploymentContext.getClassLoadingContext());
	    NdServiceSessionDeployment.registerSessionInputStreamInfo(result, deploymentContext);
	    return result;
	}

	public void closeObjectInputStream(ObjectInputStream in)
	{
	    NdServiceSessionDeployment.unregisterSessionInputStreamInfo(in);
	}

	// data members

	private final ServiceExecDescriptor deploymentContext;
    }

    protected int getSessionStateSerializationMethod(NdService service) throws NdServiceException
    {
	boolean needsInit = true;
	int result = 0;

	try
	{
	    String serviceName = service.getServiceId().getServiceName();
	    NdServiceConfig[] services = getServerConfig().getServiceConfig();
	    for (int i = 0; i < services.length; i++)
	    {
		if (NdBaseObject.areIdentical(services[i].getName(),
					      serviceName))
		{
		    needsInit = false;
		    result = services[i].getServiceAgentFactoryFactory().
				getSessionStateSerializationMethod();
		    break;
		}
	    }
	}
	catch (NdLocalServerException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
	catch (RuntimeException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}

	if (needsInit)
	    throw new NdServiceException(service.getServiceId(),
					 NdStrings.formatMessage("UnableToLocateService",
						    service.getServiceId().getServiceName()));
	else
	    return NdServiceAgentFactoryFactory.getActualSessionStateSerializationMethod(result);
    }

    private NdServiceSessionDeployment
	loadSessionDeploymentFromBytes(NdService service,
				       byte[] bytes,
				       String sessionId,
				       NdClassLoadingContext classLoadingContext)
	throws NdServiceException
    {
	int method = getSessionStateSerializationMethod(service);
	NdPersistableServiceSession s;
	
	ServiceExecDescriptor deploymentContext = new ServiceExecDescriptor(this, service,
									    sessionId, classLoadingContext);

	switch (method)
	{
	case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_JAVA:

	    {
		ObjectInputStream extraInfo = null;

		try
		{
		    extraInfo =
			NdDotNETLib.newJavaDeserializationStream
			    (NdDotNETLib.newInputStreamForJavaDeserialization(new ByteArrayInputStream(bytes)),
			     classLoadingContext);
		    NdServiceSessionDeployment.registerSessionInputStreamInfo(extraInfo, deploymentContext);
		}
		catch (IOException e)
		{
		    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		    notifyServiceException(service, e2);
		    throw e2;
		}
		catch (RuntimeException e)
		{
		    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		    notifyServiceException(service, e2);
		    throw e2;
		}
		
		try
		{
		    s = (NdPersistableServiceSession)NdDotNETLib.readObjectHelper(extraInfo);
		}
		catch (NdWrappedIOException e)
		{
		    throw new NdServiceException(service.getServiceId(), e);
		}
		catch (IOException e)
		{
		    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		    notifyServiceException(service, e2);
		    throw e2;
		}
		catch (ClassNotFoundException e)
		{
		    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		    notifyServiceException(service, e2);
		    throw e2;
		}
		catch (RuntimeException e)
		{
		    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		    notifyServiceException(service, e2);
		    throw e2;
		}
		finally
		{
		    try
		    {
			extraInfo.close();
		    }
		    catch (IOException e)
		    {
			NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
			notifyServiceException(service, e2);
			throw e2;
		    }
		    catch (RuntimeException e)
		    {
			NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
			notifyServiceException(service, e2);
			throw e2;
		    }
		    finally
		    {
			NdServiceSessionDeployment.unregisterSessionInputStreamInfo(extraInfo);
		    }
		}
	    }
	    break;

	case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_DOTNET:

	    try
	    {
		s = (NdPersistableServiceSession)
			NdDotNETLib.getDotNETSerializationSupport().
			deserializeWithStreamHandler
			    (bytes, new DeploymentStreamFactory(deploymentContext));
		
	    }
	    catch (NdDotNETSupportException e)
	    {
		NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		notifyServiceException(service, e2);
		throw e2;
	    }
	    catch (IOException e)
	    {
		NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		notifyServiceException(service, e2);
		throw e2;
	    }
	    catch (RuntimeException e)
	    {
		NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
		notifyServiceException(service, e2);
		throw e2;
	    }
	    break;

	default:
	    {
		NdServiceException e =
		    new NdServiceException(service.getServiceId(),
					   NdStrings.formatMessage("UnsupportedSessionStateSerializationMethod",
								   Integer.toString(method)));
		notifyServiceException(service, e);
		throw e;
	    }
	}

	try
	{
	    return (NdServiceSessionDeployment)s.detachServiceSessionDeployment();
	}
	catch (RuntimeException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
    }
    
    private NdServiceSessionDeployment
	cloneSessionDeployment(NdService service,
			       NdServiceSessionDeployment deployment,
			       String sessionId)
	throws NdLocalServerException, NdServiceException
    {
	NdServiceSessionId ssId =
	    cloneServiceSession(service, deployment, sessionId,
				deployment.getServiceExecContext().getServiceAgent().getClassLoadingContext());
	String id = generateSessionId();
	NdServiceSessionDeployment result =
	    newSessionDeployment(service, deployment.getPersistentSessionId(),
				 id, ssId, sessionId);
	NdServiceQuestionsEvent[] events = null;
	NdServiceExecContext execContext = deployment.getServiceExecContext();
	NdDeployServiceClientContext clientContext =
	    (NdDeployServiceClientContext)execContext.getServiceClientContext();

	if (execContext.getPendingQuestions())
	{
	    events =
		clientContext.getPendingQuestionsList(execContext).
		    getPendingQuestions();
	}
	
	if (events != null)
	{
	    try
	    {
		events = (NdServiceQuestionsEvent[])
			    NdSessionStateSerializer.deepCopy(events);
	    }
	    catch (NdCloneException e)
	    {
		NdServiceException e2 = deployment.makeServiceException(e);
		deployment.notifyServiceException(e2);
		throw e2;
	    }

	    execContext = result.getServiceExecContext();
	    clientContext = (NdDeployServiceClientContext)execContext.getServiceClientContext();
	    NdServicePendingQuestionsList list =
		clientContext.getPendingQuestionsList(execContext);
	    
	    for (int i = 0; i < events.length; i++)
	    {
		list.addPendingQuestion(events[i]);
	    }
	    execContext.setPendingQuestions(true);
	}
	
	return result;
    }
    
    NdServiceSessionId loadSessionFromStream(NdService service,
					     ObjectInputStream in,
					     String sessionId,
					     NdClassLoadingContext classLoadingContext)
	throws NdServiceException
    {
	try
	{
	    NdDeployServiceClientContext clientContext;

	    try
	    {
		clientContext = createClientContext(service, sessionId);
	    }
	    catch (NdServiceException e)
	    {
		notifyServiceException(service, e);
		throw e;
	    }
	    clientContext.setSessionStateInputObject(in);
	    clientContext.setClassLoadingContext(classLoadingContext);
	    clientContext.setDebuggingRequested(isDebuggingRequested(service, sessionId));

	    return service.loadServiceSession(clientContext);
	}
	catch (RuntimeException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
    }
    
    NdServiceSessionId cloneServiceSession(NdService service,
					   NdServiceSessionDeployment deployment,
					   String sessionId,
					   NdClassLoadingContext classLoadingContext)
	throws NdLocalServerException, NdServiceException
    {
	try
	{
	    if (deployment.isActivated())
	    {
		NdServiceException e =
		    new NdServiceException(service.getServiceId(),
					   NdStrings.formatMessage("CannotCloneActiveSession",
								   deployment.getDescription()));
		notifyServiceException(service, e);
		throw e;
	    }
	    
	    NdDeployServiceClientContext clientContext;
	    
	    try
	    {
		clientContext = createClientContext(service, sessionId);
	    }
	    catch (NdServiceException e)
	    {
		notifyServiceException(service, e);
		throw e;
	    }
	    clientContext.setSessionStateInputObject(deployment.getServiceExecContext());
	    clientContext.setClassLoadingContext(classLoadingContext);
	    clientContext.setDebuggingRequested(isDebuggingRequested(service, sessionId));
	    
	    return service.loadServiceSession(clientContext);
	}
	catch (RuntimeException e)
	{
	    NdServiceException e2 = new NdServiceException(service.getServiceId(), e);
	    notifyServiceException(service, e2);
	    throw e2;
	}
    }
    
    String generateSessionId()
    {
	return new SessionIdGenerator(this).generate(36);
    }

    void registerSessionDeployment(NdServiceSessionDeployment deployment)
	throws NdLocalServerException
    {
	setServerProperty(deployment.getSessionId(), deployment);
    }

    void removeSessionDeployment(String id)
        throws NdLocalServerException
    {
	setServerProperty(id, null);
    }

    /**
     * Notifies the specified exception using the local server.
     *
     * @param exception the exception to be notified.
     */

    protected void notifyException(Throwable exception)
    {
	NdLocalServer server = tryGetLocalServer();
	if (server != null)
	{
	    server.notifyException(exception);
	}
    }

    /**
     * Notifies the specified <code>NdServiceException</code> using the local server.
     *
     * @param service the service associated to this exception.
     * @param exception the exception to be notified.
     */

    protected void notifyServiceException(NdService service, NdServiceException exception)
    {
	NdLocalServer server = tryGetLocalServer();
	if (server != null)
	{
	    server.notifyServiceException(service, exception);
	}
    }

    // internal operations

    protected NdServiceSessionDeployment getServiceSession(String id)
	throws NdLocalServerException
    {
	return (NdServiceSessionDeployment)getServerProperty(id);
    }

    protected NdServiceSessionDeployment getExistingServiceSession(String id)
        throws NdLocalServerException
    {
        NdServiceSessionDeployment result = getServiceSession(id);

        if (result == null)
        {
	    NdLocalServerException e =
		new NdLocalServerException(getServerId(),
					   NdStrings.formatMessage("UnknownSession", id));
	    notifyException(e);
	    throw e;
        }

        return result;
    }

    /**
     * Overrides the inherited method. Creates a synchronous stateful server.
     */
    
    @Override
    protected NdLocalServer createServer(NdServerConfig svrConfig)
	throws NdLocalServerException
    { return NdSynchronousStatefulServer.createSynchronousStatefulServer(svrConfig); }

    // object creation factory

    /**
     * Factory methods which allows derived classes to inject specialized implementations
     * of <code>NdPersistableServiceSession</code> objects.
     * <br><br>
     * The specified <code>deployment</code> is the base deployment representing the structure
     * of the session state.
     *
     * @param deployment the session deployment instance used as the base implementation for
     *                   the <code>NdPersistableServiceSession</code> being created.
     */
    
    protected NdPersistableServiceSession createPersistableServiceSession(NdServiceSessionDeployment deployment)
	throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
	return deployment;
    }

    // server-specific settings

    /**
     * Gets a flag that tells if the service arguments must be released once the
     * service has returned.
     *
     * @return true if the service arguments should be released.
     */
    
    protected boolean isReleaseServiceArgsEnabled()
    {
	return false;
    }

    // object creation

    /**
     * Protected constructor for use by derived classes.
     */

    protected NdSynchronousStatefulServerDeployment()
    {
	initializeState();
    }

    protected NdSynchronousStatefulServerDeployment(Object logger,
						    NdServerConfigFactory configFactory)
        throws NdLocalServerException
    {
        super(logger, configFactory);
	initializeState();
    }
    
    protected NdSynchronousStatefulServerDeployment(Object logger,
						    String configFileName)
        throws NdLocalServerException
    { this(logger, configFileName, null); }

    protected NdSynchronousStatefulServerDeployment(Object logger,
						    String configFileName,
						    Object[] args)
        throws NdLocalServerException
    {
        super(logger, configFileName, args);
	initializeState();
    }

    // session control

    /**
     * Creates a new session sharing this system deployment.
     *
     * @param serviceName the name of the service.
     * @param sessionId the session id.
     * @param classLoadingContext the <code>NdClassLoadingContext</code> used for the session,
     *        or null.
     *
     * @return the deployment session created.
     */
    
    protected NdPersistableServiceSession
	createDeploymentSession(String serviceName,
				String sessionId,
				NdClassLoadingContext classLoadingContext)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
	NdLocalServer localServer = null;

	try
	{
	    prepareTxContext();
	    localServer = getLocalServerInternal();

	    NdService service = localServer.getExistingService(serviceName);
	    NdServiceSessionDeployment deployment =
		createSessionDeployment(service, sessionId, classLoadingContext);
	    NdPersistableServiceSession result =
		createPersistableServiceSession(deployment);
	    validateTxContext();

	    return result;
	}
	catch (NdServiceSessionException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdServiceException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdLocalServerException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (RuntimeException e)
	{
	    invalidateTxContext();

	    NdLocalServerException e2 =
		new NdLocalServerException(getServerId(),
					   NdStrings.formatMessage("FailedToCreateSession", serviceName), e);

	    if (localServer != null)
		localServer.notifyException(e2);

	    throw e2;
	}
    }
    
    /**
     * Creates a new session sharing this system deployment.
     *
     * @param serviceName the name of the service.
     * @param sessionId the session id.
     *
     * @return the deployment session created.
     */
    
    protected NdPersistableServiceSession createDeploymentSession(String serviceName,
								  String sessionId)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return createDeploymentSession(serviceName, sessionId, null); }

    /**
     * Creates a new session sharing this system deployment, without a session id.
     *
     * @param serviceName the name of the service.
     *
     * @return the deployment session created.
     */
    
    protected NdPersistableServiceSession createDeploymentSession(String serviceName)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return createDeploymentSession(serviceName, (String)null); }

    /**
     * Loads an existing persistent session instance sharing this system deployment.
     *
     * @param serviceName the name of the service.
     * @param extraInfo the stream from which the session state data will be loaded.
     * @param sessionId the session id.
     * @param classLoadingContext the <code>NdClassLoadingContext</code> used for the session,
     *        or null.
     *
     * @return the loaded session.
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								ObjectInputStream extraInfo,
								String sessionId,
							        NdClassLoadingContext classLoadingContext)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
	NdLocalServer localServer = null;

	try
	{
	    prepareTxContext();
	    localServer = getLocalServerInternal();

	    NdService service = localServer.getExistingService(serviceName);
	    NdServiceSessionDeployment deployment =
		loadSessionDeploymentFromStream(service, extraInfo, sessionId, classLoadingContext);
	    NdPersistableServiceSession result =
		createPersistableServiceSession(deployment);
	    validateTxContext();

	    return result;
	}
	catch (NdServiceSessionException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdServiceException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdLocalServerException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (RuntimeException e)
	{
	    invalidateTxContext();

	    NdLocalServerException e2 =
		new NdLocalServerException(getServerId(),
					   NdStrings.formatMessage("FailedToLoadSession", serviceName), e);
	    if (localServer != null)
		localServer.notifyException(e2);
	    throw e2;
	}
    }

    /**
     * Loads an existing persistent session instance sharing this system deployment.
     *
     * @param serviceName the name of the service.
     * @param extraInfo the stream from which the session state data will be loaded.
     * @param sessionId the session id.
     *
     * @return the loaded session.
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								ObjectInputStream extraInfo,
								String sessionId)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return loadDeploymentSession(serviceName, extraInfo, sessionId, null); }

    /**
     * Loads an existing persistent session instance sharing this system deployment,
     * without a session id.
     *
     * @param serviceName the name of the service.
     * @param extraInfo the stream from which the session state data will be loaded.
     *
     * @return the loaded session.
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								ObjectInputStream extraInfo)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return loadDeploymentSession(serviceName, extraInfo, (String)null); }
    

    /**
     * Loads an existing persistent session instance sharing this system deployment.
     *
     * @param serviceName the name of the service.
     * @param sessionState the array containing the session state body.
     * @param sessionId the session id.
     * @param classLoadingContext the <code>NdClassLoadingContext</code> used to control
     *        class loading during the deserialization of the persistent session,
     *        or null.
     *
     * @return the loaded session.
     * @see #getSessionStateSerializationMethod
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								byte[] sessionState,
								String sessionId,
							        NdClassLoadingContext classLoadingContext)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
	NdLocalServer localServer = null;

	try
	{
	    prepareTxContext();
	    localServer = getLocalServerInternal();
	
	    NdService service = localServer.getExistingService(serviceName);
	    NdServiceSessionDeployment deployment =
		loadSessionDeploymentFromBytes(service, sessionState, sessionId, classLoadingContext);
	    NdPersistableServiceSession result =
		createPersistableServiceSession(deployment);
	    validateTxContext();

	    return result;
	}
	catch (NdServiceSessionException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdServiceException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdLocalServerException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (RuntimeException e)
	{
	    invalidateTxContext();

	    NdLocalServerException e2 =
		new NdLocalServerException(getServerId(),
					   NdStrings.formatMessage("FailedToLoadSession", serviceName), e);
	    if (localServer != null)
		localServer.notifyException(e2);
	    throw e2;
	}
    }

    /**
     * Loads an existing persistent session instance sharing this system deployment.
     *
     * @param serviceName the name of the service.
     * @param sessionState the array containing the session state body.
     * @param sessionId the session id.
     *
     * @return the loaded session.
     * @see #getSessionStateSerializationMethod
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								byte[] sessionState,
								String sessionId)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return loadDeploymentSession(serviceName, sessionState, sessionId, null); }

    /**
     * Loads an existing persistent session instance sharing this system deployment,
     * without a session id.
     *
     * @param serviceName the name of the service.
     * @param sessionState the array containing the session state body.
     *
     * @return the loaded session.
     * @see #getSessionStateSerializationMethod
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								byte[] sessionState)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return loadDeploymentSession(serviceName, sessionState, (String)null); }

    /**
     * Loads an existing persistent session instance by cloning the specified one
     * (which is left in an unchanged state).
     *
     * @param serviceName the name of the service used for the session.
     * @param sourceSession the source session instance.
     * @param sessionId the session id.
     *
     * @return the loaded session.
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								NdPersistableServiceSession sourceSession,
								String sessionId)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    {
	NdLocalServer localServer = null;

	try
	{
	    prepareTxContext();
	    localServer = getLocalServerInternal();

	    NdService service = localServer.getExistingService(serviceName);
            NdServiceSessionDeployment sourceDeployment =
		(NdServiceSessionDeployment)sourceSession.getServiceSessionDeploymentInternal();
	    NdPersistableServiceSession result;
            boolean targetIsActivated;

            // make sure no two requests manipulates the same session at the same time.

            synchronized (sourceDeployment)
            {
                targetIsActivated = NdServerDeploymentUtil.passivateSession(sourceSession);
                try
                {
		
		result =
		    createPersistableServiceSession(
			cloneSessionDeployment(service, sourceDeployment, sessionId));
                }
                finally
                {

                // reactivate the source session

                if (targetIsActivated)
                    NdServerDeploymentUtil.activateSession(sourceSession);
                }
	    }

	    validateTxContext();
	    return result;
	}
	catch (NdServiceSessionException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdServiceException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (NdLocalServerException e)
	{
	    invalidateTxContext();
	    throw e;
	}
	catch (RuntimeException e)
	{
	    invalidateTxContext();

	    NdLocalServerException e2 =
		new NdLocalServerException(getServerId(),
					       NdStrings.formatMessage("FailedToLoadSession", serviceName), e);
	    if (localServer != null)
	        localServer.notifyException(e2);
	    throw e2;
	}
    }

    /**
     * Loads an existing persistent session instance by cloning the specified one (which is left in an unchanged state),
     * without a session id.
     *
     * @param serviceName the name of the service used for the session.
     * @param sourceSession the source session instance.
     *
     * @return the loaded session.
     */
    
    protected NdPersistableServiceSession loadDeploymentSession(String serviceName,
								NdPersistableServiceSession sourceSession)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException
    { return loadDeploymentSession(serviceName, sourceSession, (String)null); }

    // local service access

    public NdMonitoredServiceSession getLocalMonitoredServiceSession(String serviceName,
								     String sessionId)
	throws NdLocalServerException
    {
	return ((NdManagedService)getLocalServerInternal().getService(serviceName)).
		    getMonitoredServiceSession(sessionId);
    }
    
    public NdMonitoredServiceAgent getLocalMonitoredServiceAgent(String serviceName,
								 String sessionId)
	throws NdLocalServerException
    {
	return ((NdManagedService)getLocalServerInternal().getService(serviceName)).
		    getMonitoredServiceAgent(sessionId);
    }
    
    public NdInteractiveServiceSession getLocalInteractiveServiceSession(String serviceName,
									 String sessionId)
	throws NdLocalServerException
    {
	return ((NdManagedService)getLocalServerInternal().getService(serviceName)).
		    getInteractiveServiceSession(sessionId);
    }

    // related types

    private static final SessionCloneHandler sessionStateHelper =
					new SessionCloneHandler();
}
