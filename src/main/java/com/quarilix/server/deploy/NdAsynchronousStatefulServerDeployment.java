/*
 * Deploys an asynchronous stateful server and forwards session and event-switch calls to it.
 * createServer builds the server from an NdServerConfig. Each operation then calls
 * prepareTxContext, fetches the local server with getLocalServerInternal, casts it to
 * NdAsynchronousStatefulServer, makes one server call and runs validateTxContext before returning.
 * Only RuntimeException is caught: it is rethrown as NdLocalServerException tagged with
 * getServerId(), and the session operations also hand that wrapper to the server's
 * notifyException. Checked exceptions are not wrapped. Shorter overloads pass null for optional
 * arguments and forward to the longest form, so each behaviour lives in one method.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Asynchronous stateful server deployment.
 */
public class NdAsynchronousStatefulServerDeployment
        extends NdServerDeployment
{
    /**
     * Factory hook that supplies this deployment's server. The session and event operations below
     * cast the result of getLocalServerInternal to NdAsynchronousStatefulServer, so a server of
     * any other type would make each of them fail with a ClassCastException. That exception is
     * caught and wrapped like any other runtime failure.
     */
    @Override
    protected NdLocalServer createServer(NdServerConfig sc)
            throws NdLocalServerException
    {
        // The configuration object is passed to the factory unchanged, and any
        // NdLocalServerException from the factory propagates to the caller as declared.
        return NdAsynchronousStatefulServer
                .createAsynchronousStatefulServer(sc);
    }

    /************************************************************************\
    * Constructors
     \************************************************************************/
    /**
     * Constructor
     */
    public NdAsynchronousStatefulServerDeployment()
    {}

    /**
     * Constructs a deployment that uses the server configuration stored in the
     * factory provided and uses the owner as a reference.
     *
     * @param owner   is a reference used for all transaction control and
     *                configuration operations (non-null)
     * @param factory is the repository for server configuration
     * @throws NdLocalServerException if there was a problem creating the server
     */
    public NdAsynchronousStatefulServerDeployment(
            Object owner,
            NdServerConfigFactory factory
    )
            throws NdLocalServerException
    {
        // All owner and factory handling is done by the base constructor. This subclass keeps no
        // fields of its own, so its behaviour comes entirely from createServer and the delegating
        // methods.
        super(owner, factory);
    }

    /**
     * Creates a server instance from the configuration contained by a factory
     * associates the instance with the deployment under the key provided
     *
     * @param owner is a reference used for all transaction control and
     *              configuration operations (non-null)
     * @param key   is the server configuration key (non-null)
     * @throws NdLocalServerException if there was a problem creating
     *                                the server or obtaining the
     *                                configuration data
     */
    public NdAsynchronousStatefulServerDeployment(
            Object owner, String key
    )
            throws NdLocalServerException
    {
        // Delegates with a null serviceInfo, which the three-argument form documents as allowed.
        this(owner, key, null);
    }

    /**
     * Creates a server instance from the configuration contained by a factory
     * associates the instance with the deployment under the key provided
     *
     * @param owner       is a reference used for all transaction control and
     *                    configuration operations (non-null)
     * @param key         is the server configuration key (non-null)
     * @param serviceInfo is additional service information passed to the
     *                    server deployment (can be null)
     * @throws NdLocalServerException if there was a problem creating
     *                                the server or obtaining the
     *                                configuration data
     */
    public NdAsynchronousStatefulServerDeployment(
            Object owner,
            String key, Object[] serviceInfo
    )
            throws NdLocalServerException
    {
        // Owner, key and serviceInfo go to the base class unchanged; this class adds no checks of
        // its own on them.
        super(owner, key, serviceInfo);
    }

    /************************************************************************\
    * Server operations
     \************************************************************************/
    public String createDeploymentSession(
            NdService service, String optKey,
            NdClassLoadingContext optClc
    )
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        // Declared outside the try so the catch can tell whether the server was reached. It stays
        // null when prepareTxContext, getLocalServerInternal or the cast throws.
        NdAsynchronousStatefulServer server = null;
        try {
            // The transaction context is prepared before the server is touched and validated only
            // after the server call returns, so a call that throws never reaches
            // validateTxContext.
            prepareTxContext();
            server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // optKey and optClc may be null, since the shorter overloads pass null for them. The
            // session id the server produces is returned to the caller unchanged.
            String sessionId =
                    server.createSession(service, optKey, optClc);
            validateTxContext();
            return sessionId;
        }
        catch (RuntimeException rex) {
            // The message comes from the FailedToCreateSession key and the service name, read
            // through service.getServiceId().getServiceName(). The service object must therefore
            // be usable inside the catch. The original RuntimeException becomes the cause, so its
            // stack trace is kept.
            NdLocalServerException lsex =
                    new NdLocalServerException(
                            getServerId(),
                            NdStrings
                                    .formatMessage(
                                            "FailedToCreateSession",
                                            service.getServiceId()
                                                    .getServiceName()
                                    ),
                            rex
                    );
            // Only a server that was actually obtained is told about the failure. A failure in an
            // earlier step skips notifyException and is only thrown.
            if (server != null) {
                server.notifyException(lsex);
            }
            // Thrown after notifying, so the server receives the wrapper before the caller does.
            // The checked NdServiceSessionException and NdServiceException from createSession
            // bypass this block entirely.
            throw lsex;
        }
    }

    /**
     * Forwards with a null class loading context.
     */
    public String createDeploymentSession(
            NdService service,
            String optKey
    )
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        return
                createDeploymentSession(service, optKey, null);
    }

    /**
     * Forwards with a null key. This reaches the three-argument form through the two-argument one,
     * so both optional values end up null.
     */
    public String createDeploymentSession(NdService service)
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        return
                createDeploymentSession(service, null);
    }

    /**
     * Same flow as the NdService overload, but the server resolves the service by name. The
     * failure message uses serviceName directly, so building it needs no service object.
     */
    public String createDeploymentSession(
            String serviceName, String optKey,
            NdClassLoadingContext optClc
    )
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        // Null until the cast succeeds; the catch relies on that to decide whether notifyException
        // can be called.
        NdAsynchronousStatefulServer server = null;
        try {
            prepareTxContext();
            server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // For example, createDeploymentSession("svc") arrives here as ("svc", null, null)
            // after passing through the one- and two-argument overloads.
            String sessionId =
                    server.createSession(serviceName, optKey, optClc);
            validateTxContext();
            return sessionId;
        }
        catch (RuntimeException rex) {
            NdLocalServerException lsex =
                    new NdLocalServerException(
                            getServerId(),
                            NdStrings
                                    .formatMessage(
                                            "FailedToCreateSession",
                                            serviceName
                                    ),
                            rex
                    );
            if (server != null) {
                server.notifyException(lsex);
            }
            // The wrapper carries the server id, the formatted message and the original exception
            // as cause, in the same order as the NdService overload.
            throw lsex;
        }
    }

    /**
     * Forwards with a null class loading context to the three-argument name-based form.
     */
    public String createDeploymentSession(
            String serviceName, String optKey
    )
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        return
                createDeploymentSession(serviceName, optKey, null);
    }

    /**
     * Forwards with a null key, which in turn supplies a null class loading context.
     */
    public String createDeploymentSession(String serviceName)
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        return
                createDeploymentSession(serviceName, null);
    }

    /**
     * Starts an invocation on an existing session and returns the request id produced by
     * invokeSession, not a result of the method. The method name and parameters are passed through
     * unchanged.
     */
    public String invokeDeploymentSession(
            String sessionId,
            String methodName, Object[] methodParameters
    )
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        NdAsynchronousStatefulServer server = null;
        try {
            prepareTxContext();
            server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            String requestId =
                    server.invokeSession(
                            sessionId, methodName, methodParameters
                    );
            validateTxContext();
            return requestId;
        }
        catch (RuntimeException rex) {
            // Failure text uses FailedToInvokeSession with the session id only. The method name
            // and parameters do not appear in the message.
            NdLocalServerException lsex =
                    new NdLocalServerException(
                            getServerId(),
                            NdStrings
                                    .formatMessage(
                                            "FailedToInvokeSession",
                                            sessionId
                                    ),
                            rex
                    );
            // As with session creation, the server is notified only if it was obtained and cast
            // successfully before the failure.
            if (server != null) {
                server.notifyException(lsex);
            }
            throw lsex;
        }
    }

    /**
     * Passes a null method name. What the server does with a null name is decided inside
     * invokeSession.
     */
    public String invokeDeploymentSession(
            String sessionId,
            Object[] methodParameters
    )
            throws NdLocalServerException,
            NdServiceSessionException,
            NdServiceException
    {
        return
                invokeDeploymentSession(
                        sessionId, null, methodParameters
                );
    }

    /**
     * Asks the server to continue the session and returns the request id from continueSession. It
     * uses the same wrap-and-notify handling, with the FailedToContinueSession message.
     */
    public String continueDeploymentSession(String sessionId)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        NdAsynchronousStatefulServer server = null;
        try {
            prepareTxContext();
            server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            String requestId =
                    server.continueSession(sessionId);
            // Validation happens after the server has produced the request id; if
            // validateTxContext throws a runtime exception, the id is lost and the caller sees the
            // wrapped failure instead.
            validateTxContext();
            return requestId;
        }
        catch (RuntimeException rex) {
            NdLocalServerException lsex =
                    new NdLocalServerException(
                            getServerId(),
                            NdStrings
                                    .formatMessage(
                                            "FailedToContinueSession",
                                            sessionId
                                    ),
                            rex
                    );
            if (server != null) {
                server.notifyException(lsex);
            }
            throw lsex;
        }
    }

    /**
     * Ends the session through terminateSession. Nothing is returned, so success is signalled only
     * by the absence of an exception.
     */
    public void terminateDeploymentSession(String sessionId)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        NdAsynchronousStatefulServer server = null;
        try {
            prepareTxContext();
            server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.terminateSession(sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            NdLocalServerException lsex =
                    new NdLocalServerException(
                            getServerId(),
                            NdStrings
                                    .formatMessage(
                                            "FailedToTerminateSession",
                                            sessionId
                                    ),
                            rex
                    );
            if (server != null) {
                server.notifyException(lsex);
            }
            throw lsex;
        }
    }

    /**
     * Same flow as terminateDeploymentSession, but it calls abortSession and reports failures
     * under FailedToAbortSession.
     */
    public void abortDeploymentSession(String sessionId)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        NdAsynchronousStatefulServer server = null;
        try {
            prepareTxContext();
            server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.abortSession(sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            NdLocalServerException lsex =
                    new NdLocalServerException(
                            getServerId(),
                            NdStrings
                                    .formatMessage(
                                            "FailedToAbortSession",
                                            sessionId
                                    ),
                            rex
                    );
            if (server != null) {
                // The notified exception is the same object that is then thrown, so the server and
                // the caller see one identical wrapper.
                server.notifyException(lsex);
            }
            throw lsex;
        }
    }

    /**
     * Returns the next event the server reports for a session. Unlike the session methods, it
     * never calls notifyException. InterruptedException is checked, so the catch leaves it
     * untouched.
     */
    public Object getNextDeploymentSessionEvent(String sessionId)
            throws NdLocalServerException,
            InterruptedException,
            IllegalStateException
    {
        // This null start value is never returned, because the event is returned only from inside
        // the try.
        Object event = null;
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Whatever getNextSessionEvent returns, including null, is passed back as is.
            event = server.getNextSessionEvent(sessionId);
            validateTxContext();
            return event;
        }
        catch (RuntimeException rex) {
            // IllegalStateException is let through unchanged, matching the throws clause, so
            // callers can catch it by type. Every other runtime failure is wrapped under
            // FailedToGetEvent with the session id.
            if (rex instanceof IllegalStateException) {
                throw rex;
            }
            else {
                throw new NdLocalServerException(
                        getServerId(),
                        NdStrings
                                .formatMessage(
                                        "FailedToGetEvent",
                                        sessionId
                                ),
                        rex
                );
            }
        }
    }

    /**
     * Timed variant. timeoutMillis goes to getNextSessionEvent unchanged, so the server decides
     * how zero or negative values behave.
     */
    public Object getNextDeploymentSessionEvent(
            String sessionId,
            long timeoutMillis
    )
            throws NdLocalServerException,
            InterruptedException,
            IllegalStateException
    {
        Object event = null;
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            event = server.getNextSessionEvent(
                    sessionId, timeoutMillis
            );
            validateTxContext();
            return event;
        }
        catch (RuntimeException rex) {
            // Same split as the untimed form: IllegalStateException passes through, and other
            // runtime failures are wrapped.
            if (rex instanceof IllegalStateException) {
                throw rex;
            }
            else {
                throw new NdLocalServerException(
                        getServerId(),
                        NdStrings
                                .formatMessage(
                                        "FailedToGetEvent",
                                        sessionId
                                ),
                        rex
                );
            }
        }
    }

    // event notifiers
    public void enableServiceQuestionsEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        // The event switches all share one shape: prepare the context, call the matching server
        // method, then validate. A runtime failure is wrapped with only the server id and cause,
        // with no formatted message and no notifyException call.
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // The one-argument form gives only a service name; the overload below also forwards a
            // session id.
            server.enableServiceQuestionsEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            // The checked NdServiceException and NdServiceSessionException from the server call
            // are not caught here and reach the caller unchanged.
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceQuestionsEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Both the service name and the session id go to the server's two-argument method;
            // this class does not check that the session belongs to the service.
            server.enableServiceQuestionsEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceQuestionsEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Counterpart of the enable call. Enabling and disabling are separate server methods,
            // and the deployment keeps no record of which switches are on.
            server.disableServiceQuestionsEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceQuestionsEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // The session-level disable is independent of the service-level one above; each
            // forwards only to its own server method.
            server.disableServiceQuestionsEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServicePrintEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Question, print, user-defined, session-exception and agent events each come as four
            // methods: enable and disable, each with and without a session id.
            server.enableServicePrintEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            // Because no message key is used here, the wrapper text depends only on how
            // NdLocalServerException builds it from the server id and cause.
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServicePrintEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Session-scoped print switch; the arguments are forwarded in the same order the
            // server method takes them.
            server.enableServicePrintEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServicePrintEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Service-level print disable; like every switch, it reaches the server only after
            // prepareTxContext succeeds.
            server.disableServicePrintEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServicePrintEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServicePrintEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceUserDefinedEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // User-defined event switch at service level; its flow and error handling match the
            // question and print switches.
            server.enableServiceUserDefinedEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceUserDefinedEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Session-scoped user-defined switch; a failure in the cast or server call is wrapped
            // without naming the session.
            server.enableServiceUserDefinedEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceUserDefinedEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Disabling user-defined events for the service goes to a separate server method from
            // the session-scoped form below.
            server.disableServiceUserDefinedEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceUserDefinedEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceUserDefinedEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceSessionExceptionEvents(
            String serviceName
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Session-exception event switch at service level, following the same prepare, call
            // and validate order.
            server.enableServiceSessionExceptionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceSessionExceptionEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Session-scoped session-exception switch. Both names are forwarded unchanged, and a
            // null sessionId is not rejected here.
            server.enableServiceSessionExceptionEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceSessionExceptionEvents(
            String serviceName
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Service-level disable for session-exception events; validateTxContext runs only if
            // the server call returns normally.
            server.disableServiceSessionExceptionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceSessionExceptionEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceSessionExceptionEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceAgentEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Agent event switch for the service, with the same wrapping as the other switches.
            server.enableServiceAgentEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceAgentEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Session-scoped agent switch, forwarding both identifiers to the server's
            // two-argument method.
            server.enableServiceAgentEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceAgentEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Service-level agent disable. Its session-scoped counterpart follows and must be
            // called separately.
            server.disableServiceAgentEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceAgentEvents(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceAgentEvents(serviceName, sessionId);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServerExceptionEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Server-exception, service-exception, SystemErrStream, SystemOutStream, service,
            // service-session and manager events have only service-name forms; no session-scoped
            // overload exists for them here.
            server.enableServerExceptionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServerExceptionEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServerExceptionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceExceptionEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Service-exception switch; it differs from the server-exception pair only in which
            // server method it calls.
            server.enableServiceExceptionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceExceptionEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceExceptionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableSystemErrStreamEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // SystemErrStream events are toggled per service name, with the same context handling
            // as the other switches.
            server.enableSystemErrStreamEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableSystemErrStreamEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableSystemErrStreamEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableSystemOutStreamEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // SystemOutStream counterpart of the SystemErrStream switch above; the two are
            // separate server calls.
            server.enableSystemOutStreamEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableSystemOutStreamEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableSystemOutStreamEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Service-event switch, forwarding only the service name.
            server.enableServiceEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceSessionEvents(String serviceName)
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Service-session event switch at service level only, although its name mentions
            // sessions.
            server.enableServiceSessionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceSessionEvents(
            String serviceName
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceSessionEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void enableServiceManagerEvents(
            String serviceName
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            // Manager event switch; it follows the same prepare, call and validate order as every
            // other switch.
            server.enableServiceManagerEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    public void disableServiceManagerEvents(
            String serviceName
    )
            throws NdLocalServerException,
            NdServiceException,
            NdServiceSessionException
    {
        try {
            prepareTxContext();
            NdAsynchronousStatefulServer server =
                    (NdAsynchronousStatefulServer) getLocalServerInternal();
            server.disableServiceManagerEvents(serviceName);
            validateTxContext();
        }
        catch (RuntimeException rex) {
            // This is the last event switch; the methods after it skip the transaction context
            // entirely.
            throw new NdLocalServerException(getServerId(), rex);
        }
    }

    // local observation of server/service/agent state
    public NdMonitoredServiceSession getLocalMonitoredServiceSession(
            String serviceName,
            String sessionId
    )
            throws NdLocalServerException
    {
        // Reads monitored state directly, with no prepareTxContext, no validateTxContext and no
        // exception wrapping. The service from getService is cast to NdManagedService. A service
        // of another type raises ClassCastException, and a null result gives NullPointerException
        // on the next line; both reach the caller unwrapped.
        NdManagedService is = (NdManagedService) getLocalServerInternal().getService(serviceName);
        // Looking up the session id is left to the managed service, and its result is returned as
        // is.
        return is.getMonitoredServiceSession(sessionId);
    }

    public NdMonitoredServiceAgent getLocalMonitoredServiceAgent(
            String serviceName,
            String agentId
    )
            throws NdLocalServerException
    {
        // Same unguarded path for agents, keyed by agentId instead of a session id, with the same
        // cast and null behaviour.
        NdManagedService is = (NdManagedService) getLocalServerInternal().getService(serviceName);
        return is.getMonitoredServiceAgent(agentId);
    }
}
