/*
 * Exposes a stateful, asynchronous server deployment as an MTS component that COM clients call by
 * session id. Clients create sessions, invoke them with COM Variant arguments, pull events, and
 * continue, terminate or abort them; each call is forwarded to the inherited deployment methods,
 * with arguments converted by ComServerFactory and events wrapped through its COM registry. The
 * transaction hooks mark the MTS context abort before a call and complete only after it returns
 * normally, so a failure leaves the abort vote standing. MTS drives Activate and Deactivate, and
 * the component always reports that it can be pooled.
 */
package com.quarilix.server.deploy.mts;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdAsynchronousStatefulServer;
import com.quarilix.server.deploy.NdAsynchronousStatefulServerDeployment;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.com.ComServerFactory;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdURLServerConfigFactory;
import com.ms.com.Variant;
import com.ms.mtx.IObjectControl;

/**
 * A stateful MTS deployment.
 */
public abstract class NdAsynchronousStatefulMtsServer
extends NdAsynchronousStatefulServerDeployment
implements IObjectControl {


    /**
     * Leaves the deployment context unset; the other constructors set one right after calling
     * this.
     */
    protected NdAsynchronousStatefulMtsServer() {
        super();
    }


    protected NdAsynchronousStatefulMtsServer(NdServerDeploymentContext ctx)
    throws NdLocalServerException {
        this();
        // Runs after the base constructor, so the deployment exists before the context is
        // attached.
        setServerDeploymentContext(ctx);
    }


    protected NdAsynchronousStatefulMtsServer(String server)
    throws NdLocalServerException {
        // The cast picks the two-argument constructor with a null argument array, so no service
        // arguments are passed on.
        this(server, (Object[])null);
    }


    protected NdAsynchronousStatefulMtsServer(String server, Object [] serviceArgs)
    throws NdLocalServerException {
        this();
        // The config key combines the server string with getClass().getName(), the runtime
        // subclass name, so the key can differ between subclasses deployed against the same
        // server; the URL config factory receives the server string and the service arguments,
        // which may be null.
        setServerDeploymentContext(new NdDefaultServerDeploymentContext(ComServerFactory.newServerConfigKey(server, getClass().getName()), new NdURLServerConfigFactory(server, serviceArgs)));
    }


    /**
     * Check that the server configuration is compatible with this type
     * of deployment.
     */
    @Override
    protected void validateServerConfiguration(NdServerConfig cfg)
    throws NdInvalidServerConfigurationException {
        // The shared COM checks run first; if they throw, the calling-context rule below is never
        // applied.
        ComServerFactory.validateConfig(this, cfg);

        // Supplies true as the default before the check, so the check below fails only when
        // getUseCallingContext still returns false afterwards.
        cfg.useCallingContextDefault(true);

        // The exception carries this deployment's server id and a localized message looked up by
        // key.
        if(!cfg.getUseCallingContext())
            throw new NdInvalidServerConfigurationException(getServerId(),
                NdStrings.getMessage("ComStatefulServerMustSetUseCallingContextTrue"));
    }


    /**
     * Called when about to call into a service or session.
     */
    @Override
    protected void prepareTxContext() {
        // Voting abort up front means that if the call throws and validateTxContext is never
        // reached, the transaction is rolled back rather than left without a vote.
        invalidateTxContext();
    }


    /**
     * Called after successfully calling into a service or session.
     */
    @Override
    protected void validateTxContext() {
        // Replaces the abort vote cast by prepareTxContext; with no current object context
        // NdMtsContext does nothing.
        NdMtsContext.setComplete();
    }


    /**
     * Aborts the current MTS transaction context, if any.
     */
    @Override
    protected void invalidateTxContext() {
        // Also reached through prepareTxContext, so both paths cast the same vote.
        NdMtsContext.setAbort();
    }


    @Override
    public void initialize()
    throws NdLocalServerException {
        // Base initialization runs first and the release default is set on the local server
        // afterwards; the cast requires that server to be an NdAsynchronousStatefulServer,
        // otherwise a ClassCastException is thrown.
        super.initialize();
        // Release service arguments by default.
        ((NdAsynchronousStatefulServer)getLocalServerInternal()).setReleaseServiceArgsEnabledDefault(true);
    }


    /**
     * Starts a session on the given service object under the caller's session id and returns
     * whatever string createDeploymentSession returns; its exceptions pass through unchanged.
     */
    public String createNdServiceSession(NdService nonServilet, String sessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return createDeploymentSession(nonServilet, sessionId);
    }

    /**
     * Same as above, but no session id is supplied by the caller.
     */
    public String createNdServiceSession(NdService nonServilet)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return createDeploymentSession(nonServilet);
    }

    /**
     * Passes the id and entry point to createDeploymentSession unchanged.
     */
    public String createSession(String sessionId, String entryPoint)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return createDeploymentSession(sessionId, entryPoint);
    }

    public String createSession(String sessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return createDeploymentSession(sessionId);
    }

    /**
     * Converts the COM Variant array into the deployment's argument form before invoking; this and
     * the two-argument form below are the only invoke methods that reach the deployment, and every
     * other invoke variant funnels into one of them.
     */
    public String invokeSessionN(String sessionId, String entryPoint, Variant [] serviceArguments)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeDeploymentSession(sessionId, entryPoint, ComServerFactory.convertVariants(serviceArguments));
    }

    /**
     * Invokes the session without naming an entry point.
     */
    public String invokeSessionN(String sessionId, Variant [] serviceArguments)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeDeploymentSession(sessionId, ComServerFactory.convertVariants(serviceArguments));
    }

    public String invokeSession(String sessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Passes null rather than an empty array, leaving the no-argument case to convertVariants;
        // the cast only makes the null's type explicit.
        return invokeSessionN(sessionId, (Variant[])null);
    }

    public String invokeSession(String sessionId, Variant a) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Each fixed-arity overload packs its Variants into a new array in parameter order, for
        // example invokeSession(id, a, b) becomes invokeSessionN(id, {a, b}); the counts run from
        // one to eight.
        return invokeSessionN(sessionId, new Variant[]{a});
    }

    public String invokeSession(String sessionId, Variant a, Variant b) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b});
    }

    public String invokeSession(String sessionId, Variant a, Variant b, Variant c) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c});
    }

    public String invokeSession(String sessionId, Variant a, Variant b, Variant c, Variant d) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d});
    }

    public String invokeSession(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e});
    }

    public String invokeSession(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e, f});
    }

    public String invokeSession(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e, f, g});
    }

    public String invokeSession(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g, Variant h) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e, f, g, h});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Entry-point variants follow the same pattern with the entry point passed through, here
        // with a null argument array.
        return invokeSessionN(sessionId, entryPoint, (Variant[])null);
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // One to eight Variants are packed in parameter order, as in the overloads without an
        // entry point.
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b, Variant c) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e, f});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e, f, g});
    }

    public String invokeSessionEntryPoint(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g, Variant h) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e, f, g, h});
    }

    /**
     * Delegates to createSession(sessionId, entryPoint); the distinct name gives callers a way to
     * reach it without overload resolution.
     */
    public String createSessionWithId(String sessionId, String entryPoint)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return createSession(sessionId, entryPoint);
    }

    /**
     * Delegates to the single-argument createSession with the id unchanged.
     */
    public String createSessionWithNoId(String sessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return createSession(sessionId);
    }

    /**
     * Array form for callers that already hold their Variants in an array; it takes the same path
     * as invokeSessionN.
     */
    public String invokeSessionEntryPointVA(String sessionId, String entryPoint, Variant [] serviceArguments)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, serviceArguments);
    }

    /**
     * Array form without an entry point; a null array is passed on as is.
     */
    public String invokeSessionVA(String sessionId, Variant [] serviceArguments)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, serviceArguments);
    }

    /**
     * The numbered variants duplicate the overloaded invokeSession methods, with the digit giving
     * the argument count, so each count can be called by its own name.
     */
    public String invokeSession0(String sessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, (Variant[])null);
    }

    public String invokeSession1(String sessionId, Variant a) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a});
    }

    public String invokeSession2(String sessionId, Variant a, Variant b) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b});
    }

    public String invokeSession3(String sessionId, Variant a, Variant b, Variant c) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c});
    }

    public String invokeSession4(String sessionId, Variant a, Variant b, Variant c, Variant d) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d});
    }

    public String invokeSession5(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e});
    }

    public String invokeSession6(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e, f});
    }

    public String invokeSession7(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e, f, g});
    }

    public String invokeSession8(String sessionId, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g, Variant h) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, new Variant[]{a, b, c, d, e, f, g, h});
    }

    /**
     * The numbered entry-point variants mirror invokeSessionEntryPoint in the same way, from zero
     * to eight arguments.
     */
    public String invokeSessionEntryPoint0(String sessionId, String entryPoint) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, (Variant[])null);
    }

    public String invokeSessionEntryPoint1(String sessionId, String entryPoint, Variant a) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a});
    }

    public String invokeSessionEntryPoint2(String sessionId, String entryPoint, Variant a, Variant b) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b});
    }

    public String invokeSessionEntryPoint3(String sessionId, String entryPoint, Variant a, Variant b, Variant c) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c});
    }

    public String invokeSessionEntryPoint4(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d});
    }

    public String invokeSessionEntryPoint5(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e});
    }

    public String invokeSessionEntryPoint6(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e, f});
    }

    public String invokeSessionEntryPoint7(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e, f, g});
    }

    public String invokeSessionEntryPoint8(String sessionId, String entryPoint, Variant a, Variant b, Variant c, Variant d, Variant e, Variant f, Variant g, Variant h) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(sessionId, entryPoint, new Variant[]{a, b, c, d, e, f, g, h});
    }

    /**
     * The session control calls forward directly to the deployment methods, and their exceptions
     * pass through unchanged.
     */
    public String continueSession(String sessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        return continueDeploymentSession(sessionId);
    }

    public void terminateSession(String sessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        terminateDeploymentSession(sessionId);
    }

    public void abortSession(String sessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        abortDeploymentSession(sessionId);
    }

    /**
     * Resets the named service through the deployment; unlike the session methods it declares only
     * NdLocalServerException.
     */
    public void resetService(String serviceName)
    throws NdLocalServerException {
        resetDeploymentService(serviceName);
    }

    private Object convertSessionEvent(Object o) {
        // Events are wrapped through the shared COM registry before they reach COM callers; the
        // form of the result is decided by that registry.
        return ComServerFactory.getComRegistry().wrap(o);
    }


    public Object getNextSessionEvent(String sessionId)
    throws NdLocalServerException, InterruptedException, IllegalStateException {
    Object rc = null;
        try {
            // Votes abort before fetching, so an exception from the fetch or the wrapping leaves
            // the abort vote in place.
            prepareTxContext();
            rc = convertSessionEvent(super.getNextDeploymentSessionEvent(sessionId));
            // Reached only when fetching and wrapping both succeed.
            validateTxContext();
        } catch(RuntimeException ex) {
            // IllegalStateException is rethrown as the method declares it; InterruptedException is
            // checked, so this clause does not catch it and it also reaches the caller unwrapped;
            // any other RuntimeException becomes an NdLocalServerException carrying the session id
            // and the original cause.
            if(ex instanceof IllegalStateException)
                throw ex;
            // Ok, we know something done went awry. But what to do about it??!
            throw new NdLocalServerException(getServerId(),
                                             NdStrings.
                                             formatMessage("FailedToGetEvent",
                                                           sessionId),
                                             ex);
        }
        // Reached only on success, so the initial null of rc is returned only when the wrapped
        // event is itself null.
        return rc;
    }


    /**
     * Same as the untimed form, but passes timeout_ms to the deployment's timed fetch; what
     * happens when the time runs out is decided there.
     */
    public Object getNextSessionEvent(String sessionId, long timeout_ms)
    throws NdLocalServerException, InterruptedException, IllegalStateException {
    Object rc = null;
        try {
            prepareTxContext();
            rc = convertSessionEvent(super.getNextDeploymentSessionEvent(sessionId, timeout_ms));
            validateTxContext();
        } catch(RuntimeException ex) {
            if(ex instanceof IllegalStateException)
                throw ex;
            // Ok, we know something done went awry. But what to do about it??!
            throw new NdLocalServerException(getServerId(),
                                             NdStrings.formatMessage("FailedToGetEvent",
                                                                     sessionId),
                                             ex);
        }
        return rc;
    }


    /**
     * Gives the untimed overload a distinct name.
     */
    public Object getNextSessionEventNoTimeout(String sessionId)
    throws NdLocalServerException, InterruptedException, IllegalStateException {
        return getNextSessionEvent(sessionId);
    }


    /**
     * Gives the timed overload a distinct name.
     */
    public Object getNextSessionEventWithTimeout(String sessionId, long timeout_ms)
    throws NdLocalServerException, InterruptedException, IllegalStateException {
        return getNextSessionEvent(sessionId, timeout_ms);
    }


//
// IObjectControl implementation.
//

    /**
     * Activates the deployment.
     */
    public void Activate() {
        // MTS calls this when it activates the object; the inherited activate() does the work.
        activate();
    }


    /**
     * Deactivates the deployment.
     */
    public void Deactivate() {
        // MTS calls this when it deactivates the object; the inherited deactivate() does the work.
        deactivate();
    }


    /**
     * Always true, so MTS may keep deactivated instances in a pool for reuse; Deactivate must
     * therefore leave an instance fit for the next Activate.
     */
    public boolean CanBePooled() {
        return true;
    }
}
