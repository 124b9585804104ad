package com.quarilix.server.deploy;

import com.quarilix.objects.dotnet.NdCustomJavaSerializable;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.dotnet.NdJavaStreamFactory;
import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdPersistableServiceAgent;
import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServicePendingQuestionsList;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdCloneException;
import com.quarilix.util.NdSessionStateSerializer;
import com.quarilix.util.NdWrappedIOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * <p>A service session deployment.</p>
 *
 * <p>A user should not construct instances of this class directly, but rather,
 * use a {@link NdServerDeployment} to create service session deployments for specific services.</p>
 *
 * <p>A service session deployment can be used to invoke service sessions. The entry point for such a call is
 * one of the {@link #invokeSession} methods.</p>
 *
 * <p>After the application is done using a service session, the service session deployment should be
 * <b>destroyed</b> to free up any system resources it used. The service session deployment can be destroyed by
 * calling the {@link #destroySession} method.</p>
 */

public class NdServiceSessionDeployment implements
    NdPersistableServiceSession,
    NdInteractiveServiceSession,
    NdMonitoredServiceSession,
    NdMonitoredServiceAgent,
    NdCustomJavaSerializable {
    private Object serializationHelper = NdDotNETLib.newCustomJavaSerializationHelper(this);
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // Default fields are read before the transients, in the same order writeObject writes
        // them.
        NdDotNETLib.defaultReadObjectHelper(stream, this);
        readTransients(stream);
    }
    /**
     * Being synchronized, this write cannot interleave with the synchronized invoke, activate or
     * abort methods on the same session.
     */
    private synchronized void writeObject(ObjectOutputStream stream)
        throws IOException {
        NdDotNETLib.defaultWriteObjectHelper(stream, this);
        writeTransients(stream);
    }

    /**
     * Rebuilds the transient fields from the stream. It handles two cases, depending on whether a
     * ServiceExecDescriptor was registered for this stream. If the descriptor carries an exec
     * context, the state is loaded into that context. Otherwise a new session is created on a
     * deployment of its own. Any failure is rethrown as an IOException. Runtime failures on the
     * non-cloned path are also reported as service exceptions first.
     */
    public void readTransients(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        sessionInfo = (NdServiceSessionInfo)NdDotNETLib.readObjectHelper(stream);
        NdSynchronousStatefulServerDeployment deployment =
            (NdSynchronousStatefulServerDeployment)NdDotNETLib.readObjectHelper(stream);
        boolean cloned = false;
        NdServiceExecContext execContext = null;
        ServiceExecDescriptor serviceExecDescriptor = getSessionInputStreamInfo(stream);
        if (serviceExecDescriptor != null) {
            try {
                // A registered descriptor means this object is being read to restore state into a
                // target the descriptor names, so the deployment just read from the stream is not
                // kept. It is shut down here before the reference is dropped.
                deployment.shutdownDeployment();
            } catch (NdServerException e) {
                throw new NdWrappedIOException(e);
            }
            deployment = null;
            execContext = serviceExecDescriptor.getExecContext();
            // an existing exec context means the state is loaded into it rather than into a new session
            if (execContext != null) {
                // The cloned path leaves serverDeployment null and marks this object destroyed, so
                // a later destroySession on this temporary object does nothing. The real session
                // stays owned by the descriptor's exec context.
                cloned = true;
                destroyed = true;
            } else {
                NdSynchronousStatefulServerDeployment rollbackDeployment = serviceExecDescriptor.getDeployment();
                try {
                    // This session deployment gets its own clone of the descriptor's deployment,
                    // the same ownership rule the constructor follows. destroySession shuts down
                    // only that clone.
                    deployment = (NdSynchronousStatefulServerDeployment)rollbackDeployment.cloneServerDeployment();
                } catch (NdLocalServerException e) {
                    throw new NdWrappedIOException(e);
                }
            }
            String serviceName = serviceExecDescriptor.getService().getServiceId().getServiceName();
            // Only the persistent session id comes from the stream. The service name and client
            // context id come from the descriptor, so the restored session belongs to the target
            // service and client.
            sessionInfo = new NdServiceSessionInfo(
                serviceName,
                sessionInfo.getPersistentSessionId(),
                serviceExecDescriptor.getClientContextId());
        } else {
            try {
                // For plain deserialization with no registered descriptor, the deployment read
                // from the stream is kept and initialized in place.
                deployment.initialize();
            } catch (NdLocalServerException e) {
                throw new NdWrappedIOException(e);
            }
        }
        if (!cloned) {
            serverDeployment = deployment;
            NdService service;
            try {
                service = getService();
                serviceId = service.getServiceId();
            } catch (NdLocalServerException e) {
                shutdownQuietly(serverDeployment);
                throw new NdWrappedIOException(e);
            } catch (RuntimeException e) {
                // A runtime failure here is reported to the deployment before it is rethrown as an
                // IOException.
                NdWrappedIOException wrapped = new NdWrappedIOException(e);
                serverDeployment.notifyException(wrapped);
                shutdownQuietly(serverDeployment);
                throw wrapped;
            }
            try {
                NdClassLoadingContext classLoadingContext = null;
                if (serviceExecDescriptor != null) {
                    classLoadingContext = serviceExecDescriptor.getClassLoadingContext();
                }
                // The session state is read from the stream position right after the serialized
                // deployment, which matches where writeTransients stored it. The class loading
                // context is null unless a descriptor supplied one.
                internalSessionId = serverDeployment.loadSessionFromStream(
                    service,
                    stream,
                    sessionInfo.getClientContextId(),
                    classLoadingContext);
            } catch (NdServiceException e1) {
                shutdownQuietly(serverDeployment);
                throw new NdWrappedIOException(e1);
            } catch (RuntimeException e2) {
                notifyServiceException(makeServiceException(e2));
                shutdownQuietly(serverDeployment);
                throw new NdWrappedIOException(e2);
            }
            try {
                // sessionId is not part of the stream, so every deserialized deployment gets a
                // fresh id from its own server deployment.
                sessionId = serverDeployment.generateSessionId();
                execContext = getServiceExecContext();
            } catch (NdServiceException e) {
                shutdownQuietly(serverDeployment);
                throw new NdWrappedIOException(e);
            } catch (NdLocalServerException e) {
                shutdownQuietly(serverDeployment);
                throw new NdWrappedIOException(e);
            } catch (RuntimeException e) {
                notifyServiceException(makeServiceException(e));
                shutdownQuietly(serverDeployment);
                throw new NdWrappedIOException(e);
            }
        } else {
            // The cloned path writes the stream's state straight into the existing agent session.
            // The agent must be an NdPersistableServiceAgent or the cast fails and is rethrown as
            // an IOException.
            try {
                ((NdPersistableServiceAgent)execContext.getServiceAgent()).
                    loadAgentSession(execContext, stream);
            } catch (RuntimeException e) {
                throw new NdWrappedIOException(e);
            }
        }
        try {
            // This must run before the pending questions are read back. It replaces the list with
            // an empty one, so any questions added earlier would be lost.
            initPendingQuestions(execContext);
        } catch (RuntimeException e) {
            if (!cloned) {
                notifyServiceException(makeServiceException(e));
            }
            throw new NdWrappedIOException(e);
        }
        try {
            // The array is read even when it is null so the stream stays aligned with
            // writeTransients. A null array means no pending questions.
            NdServiceQuestionsEvent[] pendingQuestions = (NdServiceQuestionsEvent[])NdDotNETLib.readObjectHelper(stream);
            if (pendingQuestions != null) {
                NdServiceClientContext serviceClientContext = execContext.getServiceClientContext();
                if (serviceClientContext instanceof NdDeployServiceClientContext) {
                    NdServicePendingQuestionsList pendingQuestionsList =
                        ((NdDeployServiceClientContext)serviceClientContext).getPendingQuestionsList(execContext);
                    for (NdServiceQuestionsEvent pendingQuestion : pendingQuestions) {
                        pendingQuestionsList.addPendingQuestion(pendingQuestion);
                    }
                    // The flag is set whenever a non-null array was stored, including an empty
                    // one, but only for NdDeployServiceClientContext contexts.
                    execContext.setPendingQuestions(true);
                }
            }
            if (!cloned) {
                // Registration comes last, so a deployment whose load failed at any earlier step
                // is never registered with the server deployment.
                serverDeployment.registerSessionDeployment(this);
            }
        } catch (NdLocalServerException e1) {
            throw new NdWrappedIOException(e1);
        } catch (RuntimeException e2) {
            if (!cloned) {
                notifyServiceException(makeServiceException(e2));
            }
            throw new NdWrappedIOException(e2);
        }
    }

    public void writeTransients(ObjectOutputStream stream)
        throws IOException {
        // The write order is the stream format and must match readTransients: session info, server
        // deployment, session state, then pending questions.
        NdDotNETLib.writeObjectHelper(stream, sessionInfo);
        NdDotNETLib.writeObjectHelper(stream, serverDeployment);
        try {
            NdServiceExecContext execContext = getServiceExecContext();
            NdDeployServiceClientContext clientContext =
                (NdDeployServiceClientContext)execContext.getServiceClientContext();
            // Pointing the client context at this stream makes storeServiceSession write the
            // session state into it, between the deployment and the pending questions. The client
            // context must be an NdDeployServiceClientContext.
            clientContext.setSessionStateOutputObject(stream);
            getService().storeServiceSession(internalSessionId);
            NdServiceQuestionsEvent[] pendingQuestions = null;
            if (execContext.getPendingQuestions()) {
                NdServicePendingQuestionsList pendingQuestionsList = clientContext.getPendingQuestionsList(execContext);
                pendingQuestions = pendingQuestionsList.getPendingQuestions();
            }
            // Null is written when the exec context has no pending questions, and readTransients
            // treats null as none.
            NdDotNETLib.writeObjectHelper(stream, pendingQuestions);
        } catch (NdServiceException e) {
            throw new NdWrappedIOException(e);
        } catch (NdServerException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /**
     * Replaces any existing list with an empty one. Client contexts that are not
     * NdDeployServiceClientContext are left untouched.
     */
    private static void initPendingQuestions(NdServiceExecContext srcExecContext) {
        NdServiceClientContext context = srcExecContext.getServiceClientContext();
        if (context instanceof NdDeployServiceClientContext) {
            ((NdDeployServiceClientContext)context).setPendingQuestionsList(
                new NdServicePendingQuestionsList());
        }
    }

    /**
     * Unlike the public listener methods, checked exceptions propagate directly here. Only runtime
     * failures are converted and reported.
     */
    private void addQuestionsListener(NdServiceQuestionsListener listener)
        throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        try {
            checkIsAbortedOrTerminated();
            ((NdManagedService)getService()).
                getInteractiveServiceSession(internalSessionId).
                addNdServiceQuestionsListener(listener);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * Every register call must be paired with unregisterSessionInputStreamInfo. The static table
     * holds the stream and descriptor until the entry is removed.
     */
    static void registerSessionInputStreamInfo(ObjectInputStream stream,
                                               ServiceExecDescriptor serviceExecDescriptor) {
        streamInfoByStream.put(stream, serviceExecDescriptor);
    }

    static void unregisterSessionInputStreamInfo(ObjectInputStream stream) {
        streamInfoByStream.remove(stream);
    }

    /**
     * Returns null for a stream that was never registered, which readTransients takes to mean
     * plain deserialization.
     */
    public static ServiceExecDescriptor getSessionInputStreamInfo(ObjectInputStream stream) {
        return (ServiceExecDescriptor)streamInfoByStream.get(stream);
    }

    /**
     * <p>Returns the method which should be used to serialize this service session.</p>
     *
     * @see #getSessionState
     *
     * @return the session state serialization method.
     * @throws com.quarilix.server.local.NdLocalServerException
     * @throws NdServiceException
     */
    public int getSessionStateSerializationMethod() throws NdLocalServerException, NdServiceException {
        return resolveSerializationMethod(getServiceExecContext());
    }

    /**
     * A non-persistable agent yields SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED before the
     * mapping. The mapped value decides which branch restoreSessionState and getSessionState take.
     */
    static int resolveSerializationMethod(NdServiceExecContext srcExecContext) {
        int result = NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED;
        NdServiceAgent agent = srcExecContext.getServiceAgent();
        if (agent instanceof NdPersistableServiceAgent) {
            result = ((NdPersistableServiceAgent)agent).getSessionStateSerializationMethod();
        }
        return NdServiceAgentFactoryFactory.getActualSessionStateSerializationMethod(result);
    }

    /**
     * Used by the .NET path to create Java streams for embedded Java content. Each stream is
     * registered with the source exec context on creation and unregistered when released.
     */
    private final static class SessionStreamFactory implements NdJavaStreamFactory {
        private final NdServiceExecContext execContext;

        SessionStreamFactory(NdServiceExecContext execContext) {
            this.execContext = execContext;
        }

        public ObjectInputStream createStream(InputStream baseStream) throws IOException {
            ObjectInputStream result = NdDotNETLib.newJavaDeserializationStream(baseStream,
                execContext.getServiceAgent().getClassLoadingContext());
            registerSessionInputStreamInfo(result, new ServiceExecDescriptor(execContext));
            return result;
        }

        public void releaseStream(ObjectInputStream stream) {
            unregisterSessionInputStreamInfo(stream);
        }
    }
    
    /**
     * Loads saved state into the session behind srcExecContext. origState must have been produced
     * by the method that resolveSerializationMethod returns now.
     * SESSION_STATE_SERIALIZATION_METHOD_JAVA reads through a Java deserialization stream.
     * SESSION_STATE_SERIALIZATION_METHOD_DOTNET hands the bytes to the .NET serialization support.
     */
    static void restoreSessionState(byte[] origState, NdServiceExecContext srcExecContext)
        throws IOException, ClassNotFoundException {
        int serializationMethod = resolveSerializationMethod(srcExecContext);
        switch (serializationMethod) {
        case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_JAVA:
            {
                ObjectInputStream stream = NdDotNETLib.newJavaDeserializationStream(
                    NdDotNETLib.newInputStreamForJavaDeserialization(
                        new ByteArrayInputStream(origState)),
                    srcExecContext.getServiceAgent().getClassLoadingContext());
                // The registration is what lets readTransients on the object being read find
                // srcExecContext and load the state into it.
                registerSessionInputStreamInfo(stream, new ServiceExecDescriptor(srcExecContext));
                try {
                    // The object read here is discarded. Its effect is the state loaded into
                    // srcExecContext while it was being read.
                    NdDotNETLib.readObjectHelper(stream);
                } finally {
                    // The nested finally removes the registry entry even when close throws.
                    try {
                        stream.close();
                    } finally {
                        unregisterSessionInputStreamInfo(stream);
                    }
                }
            }
            break;
        case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_DOTNET:
            try {
                NdDotNETLib.getDotNETSerializationSupport().
                    deserializeDotNet(origState, new SessionStreamFactory(srcExecContext));
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
            break;
        default:
            // Any mapped value other than the Java and .NET methods ends up here.
            throw new IOException(
                NdStrings.formatMessage(
                    "UnsupportedSessionStateSerializationMethod", Integer.toString(serializationMethod))
            );
        }
    }

    /**
     * Copies state in memory from one exec context to another. The destination's pending questions
     * list is reset first, and then the agent session is loaded from the source. Pending questions
     * are copied only when both client contexts are NdDeployServiceClientContext. Runtime failures
     * become NdCloneException.
     */
    static void copySessionState(NdServiceExecContext srcExecContext, NdServiceExecContext destExecContext)
        throws NdCloneException {
        try {
            initPendingQuestions(destExecContext);
            ((NdPersistableServiceAgent)destExecContext.getServiceAgent()).loadAgentSession(destExecContext, srcExecContext);
            NdServiceQuestionsEvent[] pendingQuestions = null;
            NdServiceClientContext context = srcExecContext.getServiceClientContext();
            if (context instanceof NdDeployServiceClientContext) {
                NdServicePendingQuestionsList pendingQuestionsList =
                    ((NdDeployServiceClientContext)context).getPendingQuestionsList(srcExecContext);
                pendingQuestions = pendingQuestionsList.getPendingQuestions();
            }
            if (pendingQuestions != null) {
                NdServiceClientContext clientContext = destExecContext.getServiceClientContext();
                if (clientContext instanceof NdDeployServiceClientContext) {
                    NdServicePendingQuestionsList pendingQuestionsList =
                        ((NdDeployServiceClientContext)clientContext).getPendingQuestionsList(destExecContext);
                    // The source's events go through cloneEvents before being added to the
                    // destination list.
                    NdServiceQuestionsEvent[] cloned = (NdServiceQuestionsEvent[])
                        NdSessionStateSerializer.cloneEvents(pendingQuestions);
                    for (NdServiceQuestionsEvent aCloned : cloned) {
                        pendingQuestionsList.addPendingQuestion(aCloned);
                    }
                    destExecContext.setPendingQuestions(true);
                }
            }
        } catch (RuntimeException e) {
            throw new NdCloneException(e);
        }
    }


    /**
     * Registers itself with a clone of the given deployment, so each session deployment owns the
     * deployment it later shuts down.
     */
    protected NdServiceSessionDeployment(NdSynchronousStatefulServerDeployment serverDeployment,
                                         NdServiceId serviceId,
                                         String persistentSessionId,
                                         String sessionId,
                                         NdServiceSessionId internalSessionId,
                                         String clientContextId)
        throws NdLocalServerException, NdServiceException {
        this.serverDeployment = (NdSynchronousStatefulServerDeployment)serverDeployment.cloneServerDeployment();
        this.serviceId = serviceId;
        this.sessionInfo = new NdServiceSessionInfo(this.serviceId.getServiceName(), persistentSessionId, clientContextId);
        this.sessionId = sessionId;
        this.internalSessionId = internalSessionId;
        boolean constructed = false;
        try {
            // This fails with an exception if internalSessionId has no exec context, before anything
            // is registered.
            NdServiceExecContext execContext = getServiceExecContext();
            initPendingQuestions(execContext);
            // Registration is the last step, so a failed construction leaves nothing registered.
            this.serverDeployment.registerSessionDeployment(this);
            constructed = true;
        } finally {
            if (!constructed) {
                shutdownQuietly(this.serverDeployment);
            }
        }
    }

    /**
     * Shuts down a deployment owned by an object whose construction or loading failed. A shutdown
     * failure is ignored so the original failure is the one that propagates.
     */
    private static void shutdownQuietly(NdSynchronousStatefulServerDeployment deployment) {
        try {
            deployment.shutdownDeployment();
        } catch (NdServerException e) {
            // the original failure takes precedence
        }
    }

    /**
     * A missing exec context means the session was aborted or terminated. The exception is
     * reported before it is thrown.
     */
    protected void checkIsAbortedOrTerminated()
        throws NdServiceException {
        if (tryGetServiceExecContext() == null) {
            NdServiceException e =
                new NdServiceException(serviceId, NdStrings.formatMessage("SessionNoLongerExists", getDescription()));
            notifyServiceException(e);
            throw e;
        }
    }

    /**
     * Returns null rather than throwing when the local server is unavailable. Error-reporting
     * paths rely on this so that reporting does not itself fail.
     */
    protected NdService tryGetService() {
        NdService result = null;
        NdLocalServer localServer = serverDeployment.tryGetLocalServer();
        if (localServer != null) {
            result = localServer.getService(sessionInfo.getServiceName());
        }
        return result;
    }

    /**
     * Null when internalSessionId is null, when the service is unavailable, or when the session
     * manager no longer knows the session.
     */
    protected NdServiceExecContext tryGetServiceExecContext() {
        NdServiceExecContext result = null;
        if (internalSessionId != null) {
            NdService service = tryGetService();
            if (service != null) {
                result = (((NdManagedService)service).getServiceSessionManager()).getExecContext(internalSessionId);
            }
        }
        return result;
    }

    protected NdServiceSessionManager getServiceSessionManager()
        throws NdLocalServerException {
        return (((NdManagedService)getService()).getServiceSessionManager());
    }

    /**
     * The throwing counterpart of tryGetServiceExecContext. A missing context is reported and then
     * thrown.
     */
    public NdServiceExecContext getServiceExecContext() throws NdLocalServerException, NdServiceException {
        NdServiceExecContext execContext = getServiceSessionManager().getExecContext(internalSessionId);
        if (execContext == null) {
            NdServiceException e =
                new NdServiceException(
                    serviceId, NdStrings.formatMessage("SessionNoLongerExists", getDescription()));
            notifyServiceException(e);
            throw e;
        }
        return execContext;
    }

    /**
     * The service may be null when the local server is unavailable.
     */
    public void notifyServiceException(NdServiceException e) {
        NdService service = tryGetService();
        serverDeployment.notifyServiceException(service, e);
    }
    
    /**
     * While the session still exists, the result is an NdServiceSessionException tied to its exec
     * context. An existing NdServiceSessionException is returned as is, and any other throwable is
     * wrapped. Once the session is gone, the result is a service-level exception, reusing e if it
     * already is one.
     */
    public NdServiceException makeServiceException(Throwable e) {
        NdServiceException result = null;
        NdServiceExecContext execContext = tryGetServiceExecContext();
        if (execContext != null) {
            if (e instanceof NdServiceSessionException) {
                result = (NdServiceSessionException)e;
            } else {
                result = new NdServiceSessionException(execContext, e);
            }
        } else {
            if (e instanceof NdServiceException) {
                result = (NdServiceException)e;
            } else {
                result = new NdServiceException(serviceId, e);
            }    
        }
        return result;
    }

    /**
     * The same choice as makeServiceException(Throwable), but a new exception is always created
     * with msg attached.
     */
    public NdServiceException makeServiceException(String msg, Throwable e) {
        NdServiceException result = null;
        NdServiceExecContext execContext = tryGetServiceExecContext();
        if (execContext != null) {
            result = new NdServiceSessionException(execContext, msg, e);
        } else {
            result = new NdServiceException(serviceId, msg, e);
        }
        return result;
    }

    /**
     * <p>Checks whether this service session has been aborted or terminated.</p>
     *
     * @return if <code>true</code>, the service session being represented by this service session deployment
     * has been aborted or terminated and should not be used.
     */
    public boolean isAbortedOrTerminated() {
        boolean result = false;
        if (tryGetServiceExecContext() == null) {
            result = true;
        }
        return result;
    }

    /**
     * Checks whether this service session is activated or not.
     *
     * @return if <code>true</code>, this service session is activated, otherwise passivated.
     */
    public boolean isActivated() {
        boolean result = false;
        // Returns false instead of throwing when the service is unavailable.
        NdLocalService service = (NdLocalService)tryGetService();
        if (service != null && service.isSessionActivated(internalSessionId)) {
            result = true;
        }
        return result;
    }

    public NdServiceSessionId getInternalSessionId() {
        return internalSessionId;
    }

    /**
     * <p>Returns the persistent session id for this service session.</p>
     *
     * @return a <code>String</code> containing the persistent session id for this service session.
     */
    public String getPersistentSessionId() {
        return sessionInfo.getPersistentSessionId();
    }

    /**
     * <p>Returns the id by which this service session is identified within the server.</p>
     *
     * @return a <code>String</code> containing the id by which this service session is identified
     * internally to the server.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getClientContextId() {
        return sessionInfo.getClientContextId();
    }

    /**
     * Returns the NdServer instance which is the origin of this NdServiceSessionDeployment instance.
     *
     * @return the origin of this NdServiceSessionDeployment instance.
     */
    public NdServer getServer() {
        return serverDeployment;
    }

    /**
     * <p>Returns the service which this service session instance is running.</p>
     *
     * @return the service which this service session instance is running.
     * @throws com.quarilix.server.local.NdLocalServerException
     */
    public NdService getService() throws NdLocalServerException {
        return serverDeployment.getLocalServerInternal().getExistingService(sessionInfo.getServiceName());
    }

    /**
     * <p>Returns a textual description of this service session object.</p>
     *
     * @return a textual description of this service session object.
     */
    public String getDescription() {
        // Requires internalSessionId to be set.
        return NdStrings.formatMessage3Args("SessionDescription", sessionId, serviceId, internalSessionId.getDescription());
    }

    /**
     * <p>Returns a textual description for this service session object.</p>
     *
     * @return a textual description for this service session object.
     */
    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * <p>Activates this service session. If activation fails, the service session is aborted.</p>
     *
     * @see #passivateSession
     *
     * @throws com.quarilix.server.local.NdLocalServerException
     *    if the server is not started or some other
     *    error occurs.
     * @throws NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     * @throws NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     */
    public synchronized void activateSession() throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        // A failure while activating aborts the session before the exception is rethrown. Checked
        // exceptions are rethrown unchanged. Runtime exceptions are converted and reported first.
        try {
            checkIsAbortedOrTerminated();
            getService().activateServiceSession(internalSessionId);
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }

    /**
     * Shared by all invoke variants. Args, entry point and answers are placed on the client
     * context, then the session runs between startInvocation and endInvocation. On any failure
     * endInvocation is skipped and the session is aborted instead.
     */
    private Object invokeWithAnswers(String methodName,
        Object[] args,
        NdServiceQuestionsEvent[] answers)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        try {
            checkIsAbortedOrTerminated();
            NdServiceExecContext execContext = getServiceExecContext();
            NdDeployServiceClientContext clientContext =
                (NdDeployServiceClientContext)execContext.getServiceClientContext();
            clientContext.setServiceArgs(args);
            // A null methodName is passed through when the caller did not name an entry point.
            clientContext.setServiceEntryPointId(methodName);
            NdServicePendingQuestionsList pendingQuestionsList = clientContext.getPendingQuestionsList(execContext);
            // answers is null for the plain invokeSession variants.
            pendingQuestionsList.setAnsweredQuestions(answers);
            clientContext.startInvocation(execContext);
            execContext.getService().invokeServiceSession(internalSessionId);
            Object result = clientContext.getServiceResult(execContext);
            clientContext.endInvocation(execContext);
            return result;
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }

    /**
     * <p>Invokes a service session method.</p>
     *
     * <p>If any exception occurs during service execution, this service session is aborted and the exception is returned to the client.</p>
     *
     * @param methodName
     *    name of the method to be invoked, or <code>null</code>.
     * @param args
     *    arguments to the method.
     * @return the result from executing the method.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    public synchronized Object invokeSession(String methodName, Object[] args)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeWithAnswers(methodName, args, null);
    }

    /**
     * <p>Invokes a service session method without specifying its name.</p>
     *
     * <p>If any exception occurs during service execution, this service session is aborted and the exception is returned to the client.</p>
     *
     * @param args
     *    arguments to the method.
     * @return the result from executing the method.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    public synchronized Object invokeSession(Object[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeWithAnswers(null, args, null);
    }

    public synchronized Object invokeSessionWithAnswers(String methodName,
        Object[] args,
        NdServiceQuestionsEvent[] answers)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeWithAnswers(methodName, args, answers);
    }

    public synchronized Object invokeSessionWithAnswers(Object[] args, NdServiceQuestionsEvent[] answers)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeWithAnswers(null, args, answers);
    }

    public synchronized boolean hasPendingQuestions() throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        try {
            checkIsAbortedOrTerminated();
            return getServiceExecContext().getPendingQuestions();
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();    
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }

    public synchronized NdServiceQuestionsEvent[] getPendingQuestions()
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        try {
            checkIsAbortedOrTerminated();
            NdServiceExecContext execContext = getServiceExecContext();
            NdServicePendingQuestionsList pendingQuestionsList =
                execContext.getServiceClientContext().getPendingQuestionsList(execContext);
            // Returns an empty array, never null, when the client context has no pending questions
            // list.
            return
                pendingQuestionsList != null ?
                    pendingQuestionsList.getPendingQuestions() :
                    new NdServiceQuestionsEvent[0];
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();    
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }

    /**
     * <p>Passivates the service session. If passivation fails, the service session is aborted.</p>
     *
     * <p>Service sessions must be activated before they can be used.</p>
     *
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    public synchronized void passivateSession() throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        try {
            checkIsAbortedOrTerminated();
            getService().passivateServiceSession(internalSessionId);
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }

    /**
     * <p>Terminates the service session. Terminated service sessions cannot be referred to again. If so, they
     * will throw a {@link NdServiceException}.</p>
     *
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    public synchronized void terminateSession() throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        try {
            checkIsAbortedOrTerminated();
            getService().terminateServiceSession(internalSessionId);
            // The deployment is unregistered only after termination succeeds. On failure,
            // abortSession handles the unregistration.
            serverDeployment.removeSessionDeployment(sessionId);
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }

    /**
     * <p>Aborts the service session. After a session has been aborted, it can no longer be referred to.</p>
     *
     * <p>This method has no effect if the session has already been aborted or terminated.</p>
     *
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    public synchronized void abortSession() throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        try {
            // The abort is attempted only while the local server is reachable and the exec context
            // still exists. This makes repeated aborts, or aborts after termination, do nothing.
            if (serverDeployment.tryGetLocalServer() != null) {
                NdService service = getService();
                if(tryGetServiceExecContext() != null) {
                    service.abortServiceSession(internalSessionId);
                }
            }
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw serviceException;
        } finally {
            // Unregistration runs even when the abort threw, as long as the local server is
            // reachable.
            if (serverDeployment.tryGetLocalServer() != null) {
                serverDeployment.removeSessionDeployment(sessionId);
            }
        }
    }

    /**
     * <p>Adds an NdServiceQuestionsListener to get notified when questions are asked by the
     * service.</p>
     *
     * @param l
     *   the NdServiceQuestionsListener to get notified of interactions.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    @Override
    public synchronized void addNdServiceQuestionsListener(NdServiceQuestionsListener l) {
        // The interface method declares no checked exceptions, so NdServerException failures,
        // including NdServiceException, are rethrown as NdServerRuntimeException.
        try {
            checkIsAbortedOrTerminated();
            ((NdManagedService)getService()).
                getInteractiveServiceSession(internalSessionId).addNdServiceQuestionsListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Removes an NdServiceQuestionsListener that was previously added by {@link #addNdServiceQuestionsListener}
     * from the list of listeners which get notified when questions are asked by the service.</p>
     *
     * @param l the NdServiceQuestionsListener to be removed.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    @Override
    public synchronized void removeNdServiceQuestionsListener(NdServiceQuestionsListener l) {
        // Removal does not check whether the session is still alive, so listeners can still be
        // removed after it has ended.
        try {
            ((NdManagedService)getService()).
                getInteractiveServiceSession(internalSessionId).removeNdServiceQuestionsListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Adds an NdServicePrintListener in order to get notified when output occurs.</p>
     *
     * @param l
     *   the NdServicePrintListener to get notified of print occurrences.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    @Override
    public synchronized void addNdServicePrintListener(NdServicePrintListener l) {
        try {
            checkIsAbortedOrTerminated();
            ((NdManagedService)getService()).
                getMonitoredServiceSession(internalSessionId).addNdServicePrintListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Removes an NdServicePrintListener that was previously added by {@link #addNdServicePrintListener}
     * from the list of listeners which get notified of print occurrences.</p>
     *
     * @param l the NdServicePrintListener to be removed.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    @Override
    public synchronized void removeNdServicePrintListener(NdServicePrintListener l) {
        try {
            ((NdManagedService)getService()).
                getMonitoredServiceSession(internalSessionId).removeNdServicePrintListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Adds a NdServiceUserDefinedEventListener in order to get notified of user-defined events sent by the
     * service.</p>
     *
     * @param l
     *   the NdServiceUserDefinedEventListener to get notified of user-defined events.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    @Override
    public synchronized void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
        try {
            checkIsAbortedOrTerminated();
            ((NdManagedService)getService()).
                getMonitoredServiceSession(internalSessionId).addNdServiceUserDefinedEventListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Removes a NdServiceUserDefinedEventListener that was previously added by
     * {@link #addNdServiceUserDefinedEventListener}
     * from the list of listeners which get notified of user-defined events sent by the service.</p>
     *
     * @param l the NdServiceUserDefinedEventListener to be removed.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    @Override
    public synchronized void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
        try {
            ((NdManagedService)getService()).
                getMonitoredServiceSession(internalSessionId).removeNdServiceUserDefinedEventListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Adds an NdExceptionListener to get notified when exceptions occur during the execution of
     * this service session.</p>
     *
     * @param l the NdExceptionListener to get notified of exceptions.
     *
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    @Override
    public synchronized void addNdExceptionListener(NdExceptionListener l) {
        try {
            checkIsAbortedOrTerminated();
            ((NdManagedService)getService()).
                getMonitoredServiceSession(internalSessionId).addNdExceptionListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Removes an NdExceptionListener that was previously added by
     * {@link #addNdExceptionListener} from the list of listeners which get notified of exceptions.</p>
     *
     * @param l the NdExceptionListener to be removed.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    @Override
    public synchronized void removeNdExceptionListener(NdExceptionListener l) {
        try {
            ((NdManagedService)getService()).
                getMonitoredServiceSession(internalSessionId).removeNdExceptionListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Adds an NdServiceAgentListener to get notified of relevant service agent actions.</p>
     *
     * @param l
     *   the NdServiceAgentListener to get notified.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     *
     */
    @Override
    public synchronized void addNdServiceAgentListener(NdServiceAgentListener l) {
        try {
            checkIsAbortedOrTerminated();
            ((NdManagedService)getService()).
                getMonitoredServiceAgent(internalSessionId).addNdServiceAgentListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Removes an NdServiceAgentListener from the list of listeners which get notified.</p>
     *
     * @param l the NdServiceAgentListener to get removed.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if the server is not started.
     * @exception NdServiceSessionException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceException
     *    if the service is shutdown or some other
     *    error occurs.
     */
    @Override
    public synchronized void removeNdServiceAgentListener(NdServiceAgentListener l) {
        try {
            ((NdManagedService)getService()).
                getMonitoredServiceAgent(internalSessionId).removeNdServiceAgentListener(l);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * Called from destroySession after the abort, so it runs on sessions that have already ended.
     * It requires the service to be an NdLocalService.
     */
    public synchronized void removeAllListeners() {
        try {
            ((NdLocalService)getService()).removeAllListeners(internalSessionId);
        } catch (NdServerException e) {
            throw new NdServerRuntimeException(e);
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            throw new NdServerRuntimeException(serviceException);
        }
    }

    /**
     * <p>Returns the serialized state of this service session as a byte array, using the method
     * returned by {@link #getSessionStateSerializationMethod}. If serialization fails, the service
     * session is aborted.</p>
     *
     * @return a <code>byte[]</code> containing the array of bytes in which this service session has been
     *   saved.
     * @exception NdServiceException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if some other error occurs.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if some other error occurs.
     */
    public byte[] getSessionState()
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        byte[] result;
        // A failure here propagates without aborting the session, unlike failures during the
        // serialization itself.
        int serializationMethod = getSessionStateSerializationMethod();
        switch (serializationMethod) {
        case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_JAVA:
            try {
                // Serializing this object runs the synchronized writeObject, which takes this
                // session's lock.
                result = NdSessionStateSerializer.serializeSession(this);
            } catch (IOException e) {
                NdServiceException serviceException = makeServiceException(e);
                notifyServiceException(serviceException);
                abortSession();
                throw serviceException;
            } catch (RuntimeException e) {
                NdServiceException serviceException = makeServiceException(e);
                notifyServiceException(serviceException);
                abortSession();
                throw serviceException;
            }
            break;
        case NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_DOTNET:
            try {
                result = NdDotNETLib.getDotNETSerializationSupport().serializeDotNet(this, null);
            } catch (NdDotNETSupportException e) {
                NdServiceException serviceException = makeServiceException(e);
                notifyServiceException(serviceException);
                abortSession();
                throw serviceException;
            } catch (IOException e) {
                NdServiceException serviceException = makeServiceException(e);
                notifyServiceException(serviceException);
                abortSession();
                throw serviceException;
            } catch (RuntimeException e) {
                NdServiceException serviceException = makeServiceException(e);
                notifyServiceException(serviceException);
                abortSession();
                throw serviceException;
            }
            break;
        default:
            // An unsupported method still aborts the session, the same as a failed serialization.
            NdServiceException serviceException =
                makeServiceException(
                    NdStrings.formatMessage(
                        "UnsupportedSessionStateSerializationMethod", Integer.toString(serializationMethod)),
                    null
                );
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
        return result;
    }

    /**
     * <p>Clones the current service session, creating a duplicate that can be used independently
     * of the original. The clone uses the client context id of this service session.</p>
     *
     * @return a <code>NdServiceSessionDeployment</code> instance containing the cloned service session.
     * @exception NdServiceException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if some other error occurs.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if some other error occurs.
     */
    public synchronized NdServiceSessionDeployment cloneSession()
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // The clone keeps this session's client context id.
        return cloneSession(sessionInfo.getClientContextId());
    }

    /**
     * <p>Clones the current service session, creating a duplicate that can be used independently
     * of the original.</p>
     *
     * <p>This method has an extra parameter that enables the developer to set the ClientContextId for the service
     * session.</p>
     *
     * <p>If cloning fails, this service session is aborted.</p>
     *
     * @return a <code>NdServiceSessionDeployment</code> instance containing the cloned service session.
     * @exception NdServiceException
     *    if the service session has been aborted or terminated or
     *    is otherwise in a bad state, or some other
     *    error occurs.
     * @exception NdServiceSessionException
     *    if some other error occurs.
     * @exception com.quarilix.server.local.NdLocalServerException
     *    if some other error occurs.
     */
    public synchronized NdServiceSessionDeployment cloneSession(String clientContextId)
        throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        try {
            // This session is passed as the state source. The detached result is a new,
            // independent session deployment. A failure aborts this session, not the clone.
            return (NdServiceSessionDeployment)
                serverDeployment.
                    loadDeploymentSession(serviceId.getServiceName(), this, clientContextId).
                        detachServiceSessionDeployment();
        } catch (NdLocalServerException e) {
            abortSession();
            throw e;
        } catch (NdServiceException e) {
            abortSession();
            throw e;
        } catch (RuntimeException e) {
            NdServiceException serviceException = makeServiceException(e);
            notifyServiceException(serviceException);
            abortSession();
            throw serviceException;
        }
    }
    
    /**
     * <p>The service session deployment should be destroyed when it is no longer used in order to free up
     * any system resources it used. After it is destroyed, it is an error to
     * call any method on this object.</p>
     *
     * <p>The service session deployment is destroyed by aborting the service session it represents (if it
     * has not already been aborted or terminated), removing all listeners and then shutting down
     * the server deployment it holds.</p>
     *
     * @exception com.quarilix.server.base.NdServerException if the service session deployment cannot be destroyed.
     *
     * @see #abortSession
     * @see #terminateSession
     * @see #passivateSession
     *
     */
    @Override
    public synchronized void destroySession() throws NdServerException {
        // Repeated calls do nothing once destroyed is set. The nested finally blocks make sure
        // listeners are removed even if the abort throws. The owned deployment is shut down even
        // if listener removal throws. destroyed is set even if shutdown throws.
        if (!destroyed) {
            try {
                try {
                    // The abort is skipped for a session that is already gone. abortSession would
                    // only unregister it in that case.
                    if (!isAbortedOrTerminated()) {
                        abortSession();
                    }
                } finally {
                    removeAllListeners();
                }
            } finally {
                try {
                    // serverDeployment is null for an object restored on the cloned path of
                    // readTransients.
                    if (serverDeployment != null) {
                        serverDeployment.shutdownDeployment();
                    }
                } finally {
                    destroyed = true;
                }
            }
        }
    }

    @Override
    public Object getServiceSessionDeploymentInternal() {
        return this;
    }

    @Override
    public Object detachServiceSessionDeployment() {
        return this;
    }


    /**
     * These fields are written and read only by writeTransients and readTransients, in a fixed
     * order.
     */
    private transient NdServiceSessionInfo sessionInfo;
    private transient NdSynchronousStatefulServerDeployment serverDeployment;
    private transient String sessionId;
    private transient NdServiceSessionId internalSessionId;
    private transient NdServiceId serviceId;
    /**
     * Transient, so it is false after plain deserialization. The cloned path of readTransients
     * sets it to true.
     */
    private transient boolean destroyed;

    /**
     * Shared by all instances and threads. Hashtable synchronizes each call. The keys are
     * ObjectInputStream instances, which do not override equals, so lookups match by identity.
     */
    private static Hashtable streamInfoByStream = new Hashtable();
}
