/*
 * Proxies a local stateless server deployment from inside an EJB and reports its own failures as
 * EJB system exceptions. initContexts stores the container context and builds the JNDI context. It
 * must run before initializeDeployment, because the default class loading setting and deployment
 * context are looked up through both contexts. Service calls go through invokeServiceChecked: when
 * a failure is recognized as a deployment access problem, it invalidates the transaction context
 * and shuts the deployment down before throwing. Each wrapped failure is thrown unchecked when EJB
 * 1.1 support is enabled and as a RemoteException otherwise.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentIllegalStateException;
import com.quarilix.server.deploy.NdStatelessServerDeploymentBase;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Base implementation for EJBs that act as proxies to a local stateless server deployment. Failures are reported as
 * EJB system exceptions.
 */
public abstract class NdStatelessEjbServer extends NdStatelessServerDeploymentBase {

    /**
     * Filled lazily by getUseClassLoadingContext, where null means not yet looked up; being
     * transient, it is dropped on serialization and looked up again on next use.
     */
    private transient Boolean cachedUseClassLoadingContext;
    /**
     * Set only by initializeDeployment when a loading context is used; otherwise it stays null and
     * is passed along as null to deployment calls.
     */
    private transient NdClassLoadingContext classLoadingContext;
    private EJBContext ejbContext;
    private Context jndiContext;
    /**
     * Acts as a finalizer guardian: this field holds the only reference to it, so it becomes
     * unreachable together with the bean, and its finalizer then shuts the deployment down.
     */
    private final Object finalizerGuard = new DeploymentFinalizer();

    private final class DeploymentFinalizer {

        @Override
        protected void finalize() throws Throwable {
            try {
                // Calls the outer instance's shutdownDeployment; the finally block makes
                // super.finalize run even if the shutdown throws.
                shutdownDeployment();
            } finally {
                super.finalize();
            }
        }
    }

    InputStream openConfigResource(String resourcePath) throws IOException {
        // A leading slash, as built by the EJB 3 beans' getConfigResourcePath, makes the path
        // absolute from the class path root rather than relative to this class's package.
        InputStream result = getClass().getResourceAsStream(resourcePath);
        // getResourceAsStream signals a missing resource with null, which is turned here into an
        // IOException naming the path; the caller owns and closes the returned stream.
        if (result == null) {
            throw new IOException(NdStrings.formatWithOne("FailedToFindServerConfigurationResource", resourcePath));
        }
        return result;
    }

    protected NdStatelessEjbServer() {
    }

    /**
     * Guards code that needs the JNDI context before initContexts has set it.
     */
    private Context requireJNDIContext() throws RemoteException {
        if (jndiContext == null) {
            Exception x = NdEJBLib.newEJBSystemException(new NdServerDeploymentIllegalStateException(
                    getServerId(), NdStrings.get("JNDIContextNotSet")));
            // The wrapper's thrown type follows the mode: unchecked when EJB 1.1 support is
            // enabled, RemoteException otherwise; every handler below repeats this choice.
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } else {
            return jndiContext;
        }
    }

    private EJBContext requireEJBContext() throws RemoteException {
        if (ejbContext == null) {
            Exception x = NdEJBLib.newEJBSystemException(new NdServerDeploymentIllegalStateException(
                    getServerId(), NdStrings.get("EJBContextNotSet")));
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } else {
            return ejbContext;
        }
    }

    /**
     * Must run before initializeDeployment or any lookup of the class loading setting; the EJB
     * context is stored first, so it is kept even if building the JNDI context fails.
     */
    void initContexts(EJBContext ctx) throws RemoteException {
        ejbContext = ctx;
        try {
            // createInitialContext also assigns jndiContext itself; assigning its return value
            // here keeps the field correct for overrides that only return a context.
            jndiContext = createInitialContext();
            if (jndiContext == null) {
                Exception x = NdEJBLib.newEJBSystemException(new NdServerDeploymentIllegalStateException(
                        getServerId(), NdStrings.get("CreateInitialContextReturnedNull")));
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                } else {
                    throw (RemoteException) x;
                }
            }
        } catch (NamingException e) {
            // Only a NamingException from context creation lands here; the null-context exception
            // thrown above is not a NamingException, so it passes through unchanged.
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateInitialContext"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }

    /**
     * Builds the deployment in two phases, and a failure in either shuts the server down through
     * removeServer before being reported; if removeServer itself fails, its exception is the one
     * thrown.
     */
    void initializeDeployment() throws RemoteException {
        try {
            // The loading context must exist before the deployment context is created, because
            // createServerDeploymentContext passes classLoadingContext along.
            if (getUseClassLoadingContext()) {
                classLoadingContext = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
            }
            setServerDeploymentContext(createServerDeploymentContext());
        } catch (NdLocalServerException e) {
            removeServer();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToSetServerDeploymentContext"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } catch (RuntimeException e) {
            removeServer();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToSetServerDeploymentContext"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }

        try {
            // The loading context is registered only after initialize succeeds; with this class's
            // implementation, the second getUseClassLoadingContext call returns the cached value.
            initialize();
            if (getUseClassLoadingContext()) {
                setServiceClassLoadingContext(null, classLoadingContext);
            }
        } catch (NdLocalServerException e) {
            removeServer();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToInitializeServer"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } catch (RuntimeException e) {
            removeServer();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToInitializeServer"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }

    /**
     * Shuts down the deployment, wrapping any failure in an EJB system exception.
     */
    void removeServer() throws RemoteException {
        try {
            shutdownDeployment();
        } catch (NdServerException e) {
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToRemove"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } catch (RuntimeException e) {
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToRemove"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }

    void invalidateAndRemove() throws RemoteException {
        // The finally block makes removeServer run whether or not invalidation fails; an exception
        // from removeServer replaces the one thrown in the catch.
        try {
            invalidateTxContext();
        } catch (RuntimeException e) {
            Exception x = NdEJBLib.newEJBSystemException(e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } finally {
            //
            // Attempt to remove the server even if the calling tx context
            // can't be invalidated.
            //
            removeServer();
        }
    }

    /**
     * Any RuntimeException counts as an access failure. For anything else, the access exception
     * class is loaded by name through the class loading context, and the throwable's wrapped
     * source chain is searched for a match.
     */
    private boolean isDeploymentAccessException(Throwable t) throws RemoteException {
        boolean result = false;

        if (t instanceof RuntimeException) {
            result = true;
        } else {
            Class proxyExceptionClass;

            try {
                proxyExceptionClass = NdDefaultClassLoadingContext.classForName(getClassLoadingContext(),
                        "com.quarilix.server.deploy.NdServerDeploymentAccessException");
            } catch (ClassNotFoundException e) {
                // If that class cannot be loaded, the deployment is torn down and the lookup
                // failure is reported in place of the original exception.
                invalidateAndRemove();
                Exception x = NdEJBLib.newEJBSystemException(e);
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                } else {
                    throw (RemoteException) x;
                }
            }
            result = NdWrappedExceptionSupport.getMatchingSourceThrowable(t, proxyExceptionClass) != null;
        }

        return result;
    }

    /**
     * An access failure tears down the deployment and becomes an EJB system exception naming the
     * service type and operation. Any other failure of the three checked types is rethrown
     * unchanged, for the caller to handle.
     */
    Object invokeServiceChecked(String type, String profile, String operation, Object[] args) throws RemoteException,
            NdLocalServerException, NdServiceSessionException, NdServiceException {
        try {
            // classLoadingContext is null when no loading context is used.
            return invokeDeployment(type, profile, operation, args, classLoadingContext);
        } catch (NdLocalServerException e) {
            if (isDeploymentAccessException(e)) {
                invalidateAndRemove();
                Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithTwo("FailedInvokingService", type,
                        operation), e);
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                } else {
                    throw (RemoteException) x;
                }
            } else {
                throw e;
            }
        } catch (NdServiceSessionException e) {
            if (isDeploymentAccessException(e)) {
                invalidateAndRemove();
                Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithTwo("FailedInvokingService", type,
                        operation), e);
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                } else {
                    throw (RemoteException) x;
                }
            } else {
                throw e;
            }
        } catch (NdServiceException e) {
            if (isDeploymentAccessException(e)) {
                invalidateAndRemove();
                Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithTwo("FailedInvokingService", type,
                        operation), e);
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                } else {
                    throw (RemoteException) x;
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Unlike invokeServiceChecked, any NdLocalServerException or RuntimeException here invalidates
     * the transaction context and removes the server, and is reported with the profile name.
     */
    void resetDeploymentServiceSafely(String serviceProfile) throws RemoteException {
        try {
            resetDeploymentService(serviceProfile);
        } catch (NdLocalServerException e) {
            invalidateAndRemove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithOne("FailedToResetService",
                    serviceProfile), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } catch (RuntimeException e) {
            invalidateAndRemove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithOne("FailedToResetService",
                    serviceProfile), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }

    /**
     * Returns true iff this deployment should {@link NdClassLoadingContext register} a loading context when the
     * underlying deployment on the server is initialized. The setting is looked up from the JNDI and EJB contexts
     * once and then cached.
     * 
     * @return whether this deployment uses its own class loading context
     */
    protected boolean getUseClassLoadingContext() throws RemoteException {
        // On the first call, requireJNDIContext and requireEJBContext make the lookup fail unless
        // initContexts has already run.
        if (cachedUseClassLoadingContext == null) {
            try {
                boolean result = NdEjbServerDeploymentUtil.getUseClassLoadingContext(requireJNDIContext(),
                        requireEJBContext());
                // Cached as a Boolean so that null can mark the not-yet-looked-up state; after
                // this, later calls return without touching the contexts.
                cachedUseClassLoadingContext = new Boolean(result);
            } catch (RuntimeException e) {
                // Only unchecked lookup failures are wrapped; a RemoteException from the require
                // methods propagates as is, and nothing is cached, so the next call retries the
                // lookup.
                Exception x = NdEJBLib.newEJBSystemException(e);
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                } else {
                    throw (RemoteException) x;
                }
            }
        }
        return cachedUseClassLoadingContext.booleanValue();
    }

    /**
     * Default lookup through both contexts; the EJB 3 beans override this and build the context
     * from a config resource instead.
     */
    protected NdServerDeploymentContext createServerDeploymentContext() throws RemoteException {
        return NdEjbServerDeploymentUtil.createServerDeploymentContext(requireJNDIContext(), requireEJBContext(),
                getClass().getName(), classLoadingContext);
    }

    /**
     * Null until initializeDeployment creates a loading context, and stays null whenever
     * getUseClassLoadingContext is false.
     */
    protected NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }

    /**
     * Creates the JNDI context used by this deployment. Subclasses may override this.
     */
    protected Context createInitialContext() throws NamingException {
        // Writes the field as well as returning it; the message driven bean's initInitialContext
        // relies on this, since it only checks the returned value for null.
        jndiContext = new InitialContext();
        return jndiContext;
    }

    /**
     * May return null before initContexts; unlike requireEJBContext, this accessor does not throw.
     */
    protected EJBContext getEJBContext() {
        return ejbContext;
    }

    /**
     * May return null before a JNDI context is created; unlike requireJNDIContext, this accessor
     * does not throw.
     */
    protected Context getJNDIContext() {
        return jndiContext;
    }
}
