package com.quarilix.server.deploy.ejb.session;

import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.deploy.NdManagedComponent;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentUtil;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.deploy.ejb.NdWrappedEJBException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSessionStateSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/// Base class for session beans that wrap a
/// {@link com.quarilix.server.base.NdServiceSession service session} hosted by a
/// {@link NdSynchronousStatefulEjbServer} deployment.
public abstract class NdEjbServiceSessionBeanBase extends NdManagedComponent {
    /**
     * Environment property naming the service whose session this bean creates. It is read through
     * both the JNDI and the EJB session contexts.
     */
    public static final String DEF_SERVICE_NAME_PROPERTY = "ndservice.name";
    /**
     * Environment property key for the client context ID. This class only declares it; subclasses
     * supply the value through getDeploymentClientContextId.
     */
    public static final String DEF_CLIENT_CONTEXT_ID_PROPERTY = "ndserviceSession.clientContextId";

    
    /**
     * Null means the setting has not been read yet. The field is transient, so a deserialized bean
     * reads the setting again on first use instead of keeping the old answer.
     */
    private transient Boolean useClassLoadingContext;   // true if the EJB should create a class loading context
    /**
     * Replaced, not reused, each time create, create(byte[]), setSessionState or
     * createServerDeploymentContext runs with class loading contexts enabled. It stays null while
     * they are disabled.
     */
    private NdClassLoadingContext classLoadingContext;  // the class loading context, if one is used

    /**
     * Only this field refers to the guard, so it becomes unreachable together with the bean, and
     * its finalizer then calls removed().
     */
    private final Object finalizeGuard = new FinalizeGuard(); // so we can call #removed when garbage collected

    // Session deployment objects
    public Object serviceSession; // the underlying NdServiceSession instance, null if removed
    /**
     * Must be set, together with ejbSessionContext, before any of the environment lookups below
     * run (service name, class loading flag, deployment context). They read both fields directly.
     */
    public Context jndiContext;
    public SessionContext ejbSessionContext; 
	
    /**
     * Opens a resource stream with the given path and returns it.
     * @param path  the resource path name
     * @return the opened resource stream
     * @throws IOException if the resource could not be found
     */
    InputStream loadResourceStream(final String path) throws IOException {
        // Class.getResourceAsStream resolves a path without a leading slash relative to this
        // class's package. It returns null rather than throwing when nothing is found, hence the
        // explicit check.
        final InputStream is = getClass().getResourceAsStream(path);
        if (is == null) {
            throw new IOException(NdStrings.formatWithOne("FailedToFindServerConfigurationResource", path));
        }
        // The caller owns the returned stream and must close it.
        return is;
    }
    
    /// Returns this EJB session's deployment or throws IllegalStateException if removed.
    /// @return the service session deployment
    /// @throws IllegalStateException if the service session has been removed.
    protected NdServiceSessionDeployment getServiceSessionDeployment() throws IllegalStateException {
        // Two cases give the same IllegalStateException: the field was cleared by removal, or the
        // session no longer reports a deployment.
        NdServiceSessionDeployment result = null;
        if (serviceSession != null) {
            result = ((NdEjbServiceSession)serviceSession).getServiceSessionDeployment();
        }
        if (result == null) {
            throw new IllegalStateException(NdStrings.get("ServiceSessionHasBeenRemoved"));
        }
        return result;
    }
    
    /**
     * Returns the server deployment that created this session EJB deployment.
     * Throws IllegalStateException is the service session has been removed.
     * @return the server deployment
     * @throws IllegalStateException if the service session has been removed.
     */
    protected NdSynchronousStatefulEjbServer getServerDeployment() throws IllegalStateException {
        // Unchecked cast. A session hosted by any other kind of server fails here with
        // ClassCastException rather than IllegalStateException.
        return (NdSynchronousStatefulEjbServer) getServiceSessionDeployment().getServer(); 
    }
    
    /// Calls {@link #removed()} on the enclosing bean when this guard is
    /// garbage collected, so that the service session deployment is released.
    private final class FinalizeGuard {
        @Override
        protected void finalize() throws Throwable {
            // The JVM ignores exceptions that escape finalize, so a failure in removed() goes
            // unreported here. If removed() already ran, this call does nothing because
            // serviceSession is null.
            try {
            	NdEjbServiceSessionBeanBase.this.removed();
            }
            finally {
                // Runs in finally so the superclass finalizer runs even when removed() throws.
                super.finalize();
            }
        }
    }
    
    /// Constructor needed by subclasses.
    protected NdEjbServiceSessionBeanBase() {
    }

    
    //-- Alignment with server model -------------------------------------------

    /** Destroys this deployment's underlying {@link com.quarilix.server.base.NdServiceSession service session}.
     * 
     * @throws NdServerException if an exception occurs
     */
    private void destroyServiceSession() throws NdServerException {
        // Makes repeated calls harmless: once the field is null, nothing is destroyed again.
        if (serviceSession != null) {
            try {
                ((NdEjbServiceSession)serviceSession).destroySession();
            }
            finally {
                // Cleared in finally so a failing destroySession still detaches the session. The
                // bean then counts as removed, and the destroy is never retried.
                serviceSession = null;
            }
        }
    }

    /// Called before removal. Destroys the underlying service session.
    @Override
    protected void removed() {
        try {
            destroyServiceSession();
        }
        catch (NdServerException e) {
            // The overridden hook declares no checked exceptions, so server failures leave as
            // unchecked NdServerRuntimeException. The same holds in activate and deactivate.
            throw new NdServerRuntimeException(e);
        }
    }
    
    /// Called before activation. Activates the service session deployment.
    @Override
    protected void activate() {
        // Throws IllegalStateException for an already removed session before any activation is
        // attempted.
        final NdServiceSessionDeployment serviceSession = getServiceSessionDeployment();
        try {
            serviceSession.activateSession();
        }
        catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        }
    }
    
    /// Called before deactivation. Passivates the service session deployment.
    @Override
    protected void deactivate() {
        final NdServiceSessionDeployment serviceSession = getServiceSessionDeployment();
        try {
            serviceSession.passivateSession();
        }
        catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        }
    }

    
    //-- EJB life cycle callbacks expressed in Server deployment model terms ---
    
    protected Context createInitialContext() throws NamingException {
        return new InitialContext();
    }
    
    /// Returns the transient server deployment context for the EJB. This method
    /// must not be called until {@link #jndiContext} and {@link #ejbSessionContext}
    /// have been initialized, unless it is overridden.
    /// @return the initial server deployment context
    /// @throws EJBException if the server deployment context could not be created
    protected NdServerDeploymentContext createServerDeploymentContext() throws EJBException {
        // A context is created only when enabled; otherwise null is passed on.
        if (getUseClassLoadingContext()) {
            classLoadingContext = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
        }
        try {
            // The bean's class name identifies the deployment. RemoteException is rewrapped so
            // callers only ever see EJBException.
            return NdEjbServerDeploymentUtil.createServerDeploymentContext(jndiContext, ejbSessionContext, getClass().getName(), classLoadingContext);
        }
        catch (final RemoteException e) {
            throw new NdWrappedEJBException(e);
        }
    }

    /// Returns the server to deploy in the EJB. This method requires an initialized
    /// transient server deployment context as parameter for initialization purposes.
    /// It must not be called until {@link #jndiContext} and {@link #ejbSessionContext}
    /// have been initialized, unless it is overridden. Returns a new 
    /// {@link NdSynchronousStatefulEjbServer}.
    /// @param serverDeploymentContext  the server deployment context
    /// @return a new server
    /// @throws NdLocalServerException if the server could not be created
    protected NdSynchronousStatefulEjbServer createServerDeployment(final NdServerDeploymentContext serverDeploymentContext) throws NdLocalServerException {
        // The same cached flag is handed to the server, so server and bean agree on whether class
        // loading contexts are used.
        return new NdSynchronousStatefulEjbServer(serverDeploymentContext, getUseClassLoadingContext());
    }

    /// Returns the deployment service name for the EJB by looking up the
    /// environment property {@link #DEF_SERVICE_NAME_PROPERTY}.
    /// @return   the service name for the session EJB.
    /// @throws EJBException if the name could not be resolved
    protected String getDeploymentServiceName() throws EJBException {
        try {
            return (String) NdEjbServerDeploymentUtil.getEnvPropertyValue(jndiContext, ejbSessionContext, DEF_SERVICE_NAME_PROPERTY);
        }
        catch (final NamingException e) {
            throw new NdWrappedEJBException(e);
        }
        catch (final EJBException e) {
            // EJBException is itself a RuntimeException. Rethrowing it unchanged here keeps the
            // clause below from wrapping it again, so this catch must stay before that one.
            throw e;
        }
        catch (final RuntimeException e) {
            throw new NdWrappedEJBException(e);
        }        
    }

    /// Returns the deployment clientContextId for the EJB.
    /// @return   the clientContextId for the session EJB or null
    /// @throws EJBException if the name could not be resolved
    protected abstract String getDeploymentClientContextId() throws EJBException;

    /** 
     * Indicates to the server deployment container whether to use a class loading context. 
     * In principle the {@link #createServerDeployment(com.quarilix.server.deploy.NdServerDeploymentContext)} 
     * method will need this information to create the class loading context. This method must 
     * not be called before the {@link #jndiContext} and the {@link #ejbSessionContext} have been 
     * injected into the EJB instance. The value is read once and cached.
     * @return true if a class loading context should be used.
     * @throws EJBException if the setting could not be read
     */
    protected boolean getUseClassLoadingContext() throws EJBException {
        // The value is cached only after a successful read. A failed read leaves the field null,
        // so the next call tries again.
        if (useClassLoadingContext == null) {
            try {
                useClassLoadingContext = new Boolean(NdEjbServerDeploymentUtil.getUseClassLoadingContext(jndiContext, ejbSessionContext));
            }
            catch (final RuntimeException e) {
                throw new NdWrappedEJBException(e);
            }
        }
        // Auto-unboxed. The field is non-null here because the block above either set it or threw.
        return useClassLoadingContext;
    }

    /// Creates and initializes the server deployment that hosts the service session of
    /// this instance. It must not be called until {@link #jndiContext} and
    /// {@link #ejbSessionContext} have been initialized. If initialization fails,
    /// the server deployment is shut down.
    /// @return  the new server deployment
    /// @throws EJBException if the server deployment context could 
    /// not be created or if an exception occurred while 
    /// creating a {@link NdSynchronousStatefulEjbServer} 
    /// deployment or initializing it.
    private NdSynchronousStatefulEjbServer createInitializedServer() throws EJBException {
        
        // Create a new server deployment context
        NdServerDeploymentContext context;
        // Any runtime failure while building the context, including a wrapped EJBException from
        // the lookups, is reported with a message specific to this step.
        try {
            context = createServerDeploymentContext();
        }
        catch (final RuntimeException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServerDeploymentContext"), e);
        }

        // Create a new server deployment and initialize it
        NdSynchronousStatefulEjbServer result;
        try {
            result = createServerDeployment(context);
        }
        catch (final NdLocalServerException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServerFromDeploymentContext"), e);
        }
        catch (final RuntimeException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServerFromDeploymentContext"), e);
        }
        // A server that fails to initialize is shut down before the exception leaves. If the
        // shutdown also fails, its text is appended to the message, but the initialization failure
        // stays the cause.
        try {
            result.initialize();
        }
        catch (final NdLocalServerException e1) {
            String errMsg = NdStrings.get("FailedToInitializeServer");
            try {
                result.shutdownDeployment();
            }
            catch (final NdServerException e2) {
                errMsg += "\n" + NdStrings.get("FailedToRemoveServerReference") + e2.toString();
            }
            throw (EJBException) NdEJBLib.newEJBSystemException(errMsg, e1);
        }
        catch (final RuntimeException e1) {
            String errMsg = NdStrings.get("FailedToInitializeServer");
            try {
                result.shutdownDeployment();
            }
            catch (final NdServerException e2) {
                errMsg += "\n" + NdStrings.get("FailedToRemoveServerReference") + e2.toString();
            }
            throw (EJBException) NdEJBLib.newEJBSystemException(errMsg, e1);
        }
        return result;
    }
    
    /// Creates and initializes the service session deployment that this
    /// session EJB wraps. Throws EJBException if an exception occurs.
    /// @throws EJBException if the service session could not by created.
    protected void create() throws EJBException {
        // Create and initialize a new server deployment
        final NdSynchronousStatefulEjbServer server = createInitializedServer();

        // Create class loading context if necessary
        try {
            // The service's class loading context is registered with the server before the session
            // is created below. Null is registered when contexts are disabled.
            if (getUseClassLoadingContext()) {
                classLoadingContext = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
            }
            server.setServiceClassLoadingContext(getDeploymentServiceName(), classLoadingContext);
        }
        catch (final NdLocalServerException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToInitializeClassLoadingContext"), e);
        }
        catch (final RuntimeException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToInitializeClassLoadingContext"), e);
        }

        // The inner try turns each failure of createSession into an EJBException. The outer
        // finally then shuts down this server deployment whether or not a session was created.
        try {
            try {
                // Create the service session deployment in the server
                serviceSession = server.createSession(getDeploymentServiceName(), getDeploymentClientContextId(), classLoadingContext);
            }
            catch (final NdLocalServerException e1) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServiceSession"), e1);
            }
            catch (final NdServiceException e1) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServiceSession"), e1);
            }
            catch (final RuntimeException e1) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServiceSession"), e1);
            }
        }
        finally {
            // On success or failure, remove the server deployment from the container and shut it down
            try {
                // An exception thrown here replaces any exception still propagating from session
                // creation.
                server.shutdownDeployment();
            }
            catch (final NdServerException e) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToRemoveServerReference"), e);
            }
        }
    }
    
    /// Creates the service session deployment and initializes it with the
    /// given byte array. Throws EJBException if an exception occurs.
    /// @param sessionState The session state to load.
    /// @throws EJBException if the service session could not by created.
    protected void create(byte[] sessionState) throws EJBException {
        // Create and initialize a new server deployment
        final NdSynchronousStatefulEjbServer server = createInitializedServer();

        // Create class loading context if necessary
        try {
            // Same preparation as in create(): a fresh context when enabled, registered for the
            // service; null otherwise.
            if (getUseClassLoadingContext()) {
                classLoadingContext = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
            }
            server.setServiceClassLoadingContext(getDeploymentServiceName(), classLoadingContext);
        }
        catch (final NdLocalServerException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToInitializeClassLoadingContext"), e);
        }
        catch (final RuntimeException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToInitializeClassLoadingContext"), e);
        }

        // As in create(), the outer finally shuts down the server deployment whether or not
        // loading succeeds.
        try {
            try {
                // Load the service session deployment in the server
                final NdEjbServiceSession session = server.loadSession(getDeploymentServiceName(), sessionState, getDeploymentClientContextId(), classLoadingContext);

                // activate it
                session.getServiceSessionDeployment().activateSession();
                // Assigned only after activation succeeds, so this bean never keeps a session that
                // loaded but failed to activate.
                serviceSession = session;
            }
            catch (final NdLocalServerException e1) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServiceSession"), e1);
            }
            catch (final NdServiceException e1) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServiceSession"), e1);
            }
            catch (final RuntimeException e1) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateServiceSession"), e1);
            }
        }
        finally {
            // On success or failure, shut down the server deployment
            try {
                server.shutdownDeployment();
            }
            catch (final NdServerException e) {
                throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToRemoveServerReference"), e);
            }
        }
    }

    /// Terminates the underlying service session deployment and removes it.
    /// {@link EJBException EJBException}s thrown here contain the cause.
    protected void destroy() {
        // Termination comes first. removeComponent in finally then detaches the session even when
        // termination throws, including when the session was already removed.
        try {
            // Make sure to terminate the underlying service session deployment
            getServiceSessionDeployment().terminateSession();
        }
        catch (final NdServerException e) {
        	throw new NdWrappedEJBException(e);
        }
	    catch (final RuntimeException e) {
	    	throw new NdWrappedEJBException(e);
	    }
        finally {
            // An exception from removeComponent replaces one from termination.
            removeComponent();
        }
    }

    /// Discards the reference to the service session deployment of this EJB.
    /// @throws EJBException if an exception occurs
    private void removeComponent() throws EJBException {
        try {
            // removed() reports failures as runtime exceptions, which become EJB system exceptions
            // here. By then destroyServiceSession has already cleared serviceSession in its
            // finally.
            removed();
        }
        catch (final RuntimeException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToRemove"), e);
        }
    }

    /// Invalidates the transaction context and then discards the service
    /// session deployment of this EJB. This method should be called in a
    /// catch block.
    /// @throws EJBException if an exception occurs
    private void invalidateAndRemove() throws EJBException {
        try {
            // The session is dropped in finally even if this step throws. Callers wrap their own
            // exception afterwards, and any exception thrown here replaces it.
            invalidateTxContext();
        }
        catch (final RuntimeException e) {
        	throw new NdWrappedEJBException(e);
        }
        finally {
            removeComponent();
        }
    }
    
    
	//-- Internal API implementation -------------------------------------------
	
    /// Returns the local {@link com.quarilix.server.base.NdMonitoredServer monitored server}
    /// from this deployment's container.
    /// @return the underlying monitored server.
    /// @throws NdLocalServerException if an exception occurs
    protected NdMonitoredServer getLocalMonitoredServer() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServer(); 
    }
    
    /// Returns the local {@link com.quarilix.server.base.NdMonitoredServiceManager monitored service manager}
    /// from this deployment's container.
    /// @return the local monitored service manager.
    /// @throws NdLocalServerException if an exception occurs
    protected NdMonitoredServiceManager getLocalMonitoredServiceManager() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServiceManager(); 
    }
    
    /// Returns the local {@link com.quarilix.server.base.NdMonitoredService monitored service}
    /// from this deployment's container.
    /// @return the local monitored service.
    /// @throws NdLocalServerException if an exception occurs
    protected NdMonitoredService getLocalMonitoredService() throws NdLocalServerException {
        // The name comes from the session's own service, so the monitored service returned is the
        // one this session belongs to.
        return getServerDeployment().getLocalMonitoredService(getServiceSessionDeployment().getService().getServiceId().getServiceName()); 
    }

    /// Returns the local {@link com.quarilix.server.base.NdMonitoredServiceSessionManager monitored service session manager}
    /// from this deployment's container.
    /// @return the local monitored service session manager.
    /// @throws NdLocalServerException if an exception occurs
    protected NdMonitoredServiceSessionManager getLocalMonitoredServiceSessionManager() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServiceSessionManager(getServiceSessionDeployment().getService().getServiceId().getServiceName()); 
    }

    /// Returns the {@link NdInteractiveServiceSession interactive service session} 
    /// interface of this deployment.
    /// @return the interactive service session.
    /// @throws NdLocalServerException if an exception occurs.
    protected NdInteractiveServiceSession getLocalInteractiveServiceSession() throws NdLocalServerException {
        // Unlike getInteractiveServiceSession, this variant neither wraps nor cleans up: a removed
        // session surfaces as a plain IllegalStateException.
        return getServiceSessionDeployment();
    }

    /// Returns the {@link NdInteractiveServiceSession interactive service session} 
    /// interface of this deployment.
    /// Throws EJBException if an exception occurs.
    /// @return the interactive service session.
    /// @throws EJBException if an exception occurs
    protected NdInteractiveServiceSession getInteractiveServiceSession() throws EJBException {
        // Every failure, including IllegalStateException for a removed session, first invalidates
        // and removes the bean and is then wrapped. The accessors and invocations below follow the
        // same pattern.
        try {
            return getServiceSessionDeployment();
        }
        catch (final RuntimeException e) {
            // After this the field is null, so every later call on the bean fails with a wrapped
            // IllegalStateException.
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Returns the {@link NdMonitoredServiceSession monitored service session} 
    /// interface that this session deployment implements.
    /// @return The monitored service session interface.
    protected NdMonitoredServiceSession getLocalMonitoredServiceSession() {
        return getServiceSessionDeployment();
    }
    
    /// Returns the standard {@link NdMonitoredServiceAgent monitored service agent} 
    /// interface that this deployment implements.
    /// @return   the monitored service agent that this deployment implements.
    protected NdMonitoredServiceAgent getLocalMonitoredServiceAgent() {
        return getServiceSessionDeployment();
    }
    
    /**
     * Returns the local {@link NdMonitoredSystemOutStream} from this deployment's container.
     *
     * @return                            the local {@link NdMonitoredSystemOutStream}.
     * @exception  NdLocalServerException  if an exception occurs
     */
    protected NdMonitoredSystemOutStream getLocalMonitoredSystemOutStream() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredSystemOutStream(); 
    }

    /**
     * Returns the local {@link NdMonitoredSystemErrStream local monitored err stream}
     * from this deployment's container.
     *
     * @return                            the local {@link NdMonitoredSystemErrStream}.
     * @exception  NdLocalServerException  if an exception occurs
     */
    protected NdMonitoredSystemErrStream getLocalMonitoredSystemErrStream() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredSystemErrStream(); 
    }
    
    /// Returns the internal session ID of the service session that this 
    /// instance wraps.
    /// @return    the internal session ID.
    /// @throws EJBException if an exception occurs
    protected NdServiceSessionId getInternalSessionId() throws EJBException {
        try {
            return getServiceSessionDeployment().getInternalSessionId();
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Returns the persistent ID for the session.
    /// @return The persistent session ID of this service session.
    /// @throws EJBException if an exception occurs
    protected String getPersistentSessionId() throws EJBException {
        try {
            return getServiceSessionDeployment().getPersistentSessionId();
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Returns the ID of the service session that this instance wraps.
    /// @return the session ID.
    /// @throws EJBException if an exception occurs
    protected String getSessionId() throws EJBException {
        try {
            return getServiceSessionDeployment().getSessionId();
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /**
     * Returns the client context ID for this deployment.
     *
     * @return    The client context ID.
     * @exception EJBException if an exception occurs
     */
    protected String getClientContextId() throws EJBException {
        try {
            return getServiceSessionDeployment().getClientContextId();
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
    
    /// Returns the server in which this deployment executes.
    /// @return                        the server.
    /// @exception  EJBException  if an exception occurs
    protected NdServer getServer() throws EJBException {
        try {
            return getServiceSessionDeployment().getServer();
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Returns the service associated with this deployment.
    /// @return                            The service associated with this deployment.
    /// @exception  EJBException  if an exception occurs
    protected NdService getService() throws EJBException {
        try {
            return getServiceSessionDeployment().getService();
        }
        catch (final NdLocalServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Returns a description of this service session.
    /// @return    the description.
    /// @throws EJBException if an exception occurs
    protected String getDescription() throws EJBException {
        try {
            return getServiceSessionDeployment().getDescription();
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Invokes the specified service method on the service session.
    /// Throws EJBException if an exception occurs.
    /// @param    method             the name of the service method to invoke
    /// @param    args               the parameters passed to the service method
    /// @return   the return value of the service request.
    /// @throws   EJBException if an exception occurs.
    protected Object invokeSession(String method, Object[] args) throws EJBException {
        try {
            // Checked server failures and runtime failures take the same path, so a single failed
            // invocation leaves the bean removed.
            return getServiceSessionDeployment().invokeSession(method, args);
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
        
    /// Passes the specified arguments to the service session for processing.
    /// Throws EJBException if an exception occurs.
    /// @param   args                 the parameters passed to the service method
    /// @return  the return value of the service request
    /// @throws  EJBException if an exception occurs.
    protected Object invokeSession(Object[] args) throws EJBException {
        try {
            return getServiceSessionDeployment().invokeSession(args);
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Invokes the specified service method on the service session, passing
    /// the given service questions events with their answers.
    /// @param method the name of the service method to invoke
    /// @param args the parameters passed to the service method
    /// @param questions    the answered service questions events
    /// @return the return value of the service request
    /// @throws EJBException if an exception occurs.
    /// @see NdServiceQuestionsEvent
    protected Object invokeSessionWithAnswers(String method, Object[] args, NdServiceQuestionsEvent[] questions) throws EJBException {
        try {
            return getServiceSessionDeployment().invokeSessionWithAnswers(method, args, questions);
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
    
    /// Passes the specified arguments to the service session for processing,
    /// together with the given service questions events and their answers.
    /// @param    args the parameters passed to the service request or null
    /// @param    questions   the answered service questions events
    /// @return   the return value of the service request
    /// @throws   EJBException if an exception occurs.
    /// @see NdServiceQuestionsEvent
    protected Object invokeSessionWithAnswers(Object[] args, NdServiceQuestionsEvent[] questions) throws EJBException {
        try {
            return getServiceSessionDeployment().invokeSessionWithAnswers(args, questions);
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
    
    /// Returns true if this deployment contains service session events that require 
    /// answers otherwise false.
    /// @return	true if there are pending questions otherwise false.
    /// @throws EJBException if an exception occur
    /// @see NdServiceQuestionsEvent
    public boolean hasPendingQuestions() throws EJBException {
        try {
            return getServiceSessionDeployment().hasPendingQuestions();
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
    
    /// Returns the pending questions of the wrapped service session.
    /// Throws EJBException if an exception occurs.
    /// @return                            An array of pending questions.
    /// @exception  EJBException  if an exception occurs
    /// @see NdServiceQuestionsEvent
    public NdServiceQuestionsEvent[] getPendingQuestions() throws EJBException {
        try {
            return getServiceSessionDeployment().getPendingQuestions();
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
    
    /// Returns the state of this session deployment as byte array. It is
    /// complementary to the create method that takes the session state byte
    /// array as argument.
    /// @return                            The session state as byte array.
    /// @exception  EJBException  if an exception occurs
    protected byte[] getSessionState() throws EJBException {
        try {
            // Passivate the service session while it is serialized and
            // activate it again when done.
            final NdServiceSessionDeployment serviceSession = getServiceSessionDeployment();
            // True only if this call did the passivating. A session that was already passive stays
            // passive afterwards.
            final boolean passivated = NdServerDeploymentUtil.passivateSession(serviceSession);
            // If serialization throws, the reactivation below is skipped, and the catch clauses
            // then remove the session.
            final byte[] result = NdSessionStateSerializer.serialize(serviceSession);
            if (passivated) {
                NdServerDeploymentUtil.activateSession(serviceSession);
            }
            return result;
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final IOException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }

    /// Replaces the current service session with one loaded from the given
    /// serialized state.
    protected void setSessionState(byte[] sessionState) throws EJBException {
        // Destroy the current service session
        try {
            // A failure here only invalidates the transaction, without removeComponent, because
            // destroyServiceSession already cleared serviceSession in its finally.
            destroyServiceSession();
        }
        catch (final NdServerException e) {
            invalidateTxContext();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateTxContext();
            throw new NdWrappedEJBException(e);
        }
        
        // Create a new class loading context
        if (getUseClassLoadingContext()) {
            classLoadingContext = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
        }
        
        // Create a new session EJB deployment. The destroyed session has shut down its server
        // deployment, so a new one is created and shut down again, as in create(byte[]).
        NdEjbServiceSession session;
        try {
            final NdSynchronousStatefulEjbServer server = createInitializedServer();
            try {
                session = server.loadSession(getDeploymentServiceName(), sessionState, getDeploymentClientContextId(), classLoadingContext);
            }
            finally {
                server.shutdownDeployment();
            }
        }
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final EJBException e) {
        	// Rethrown as is, after cleanup, so the runtime clause below does not wrap it a second
        	// time.
        	invalidateAndRemove();
            throw e;
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        
        // Activate the loaded service session deployment and keep it
        try {
            session.getServiceSessionDeployment().activateSession();
            // serviceSession is set only after activation succeeds, so a failure leaves the bean
            // with no session.
            serviceSession = session;
        }
        catch (final NdServerException e) {
            // The freshly loaded session is destroyed before the bean is invalidated. If
            // destroying fails, the thrown exception carries the destroy message but keeps the
            // activation failure as its cause. invalidateAndRemove runs in finally in both cases.
            try {
                session.destroySession();
            }
            catch (final NdServerException e2) {
                // Throw exception from activation rather than from destroy
                throw (EJBException) NdEJBLib.newEJBSystemException(e2.toString(), e);
            }
            finally {
                invalidateAndRemove();
            }
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            try {
                session.destroySession();
            }
            catch (final NdServerException e2) {
                // Throw exception from activation rather than from destroy
                throw (EJBException) NdEJBLib.newEJBSystemException(e2.toString(), e);
            }
            finally {
                invalidateAndRemove();
            }
            throw new NdWrappedEJBException(e);
        }
    }

    /// Creates a new service session instance with the same state as this 
    /// service session. The service session is passivated while it is cloned
    /// and activated again afterwards.
    ///
    /// @return                          the newly cloned session
    /// @exception  EJBException  if an exception occurs
    protected NdPersistableServiceSession cloneSession() throws EJBException {
        try {
            final NdServiceSessionDeployment serviceSession = getServiceSessionDeployment();
            
            // Passivate the service session first and activate it when done
            final boolean passivated = NdServerDeploymentUtil.passivateSession(serviceSession);
            final NdServiceSessionDeployment result = serviceSession.cloneSession();
            if (passivated) {
                NdServerDeploymentUtil.activateSession(serviceSession);
            }
            // The clone is returned as created; this method does not activate it.
            return result;
        }        
        catch (final NdServerException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
        catch (final RuntimeException e) {
            invalidateAndRemove();
            throw new NdWrappedEJBException(e);
        }
    }
    
    //-- Internal -------------------------------------------------------------
    
    /// Returns the class loading context of this EJB session deployment,
    /// or null if none has been created.
    /// @return  class loading context
    protected NdClassLoadingContext getClassLoadingContext() {
        // Not created lazily. Returns null until create, create(byte[]), setSessionState or
        // createServerDeploymentContext has built a context with contexts enabled.
        return classLoadingContext;
    }
}
