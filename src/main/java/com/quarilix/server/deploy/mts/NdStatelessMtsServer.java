/*
 * Publishes a stateless server deployment as an MTS-hosted component. The IObjectControl callbacks
 * map onto the inherited activate and deactivate. Every public invoke method ends in one of four
 * core methods that call the inherited invokeDeployment, and the fixed-arity overloads only pack
 * up to eight Variant arguments into an array and pick which core method to reach. The Variant
 * returned by each invocation is kept in a single field under the object's monitor and cleared on
 * the next invocation or on Deactivate. Monitor and wrapper factories bracket their work between
 * an abort vote and a complete vote through the overridden transaction hooks, so an exception
 * thrown in between leaves the abort vote standing.
 */
package com.quarilix.server.deploy.mts;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.ServerReference;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdStatelessServerDeployment;
import com.quarilix.server.deploy.com.ComServerFactory;
import com.quarilix.server.deploy.com.NdComInteractiveServiceSession;
import com.quarilix.server.deploy.com.NdComServerMonitor;
import com.quarilix.server.deploy.com.NdComServiceAgentMonitor;
import com.quarilix.server.deploy.com.NdComServiceManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceMonitor;
import com.quarilix.server.deploy.com.NdComServiceSessionManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceSessionMonitor;
import com.quarilix.server.deploy.com.NdComSystemErrStreamMonitor;
import com.quarilix.server.deploy.com.NdComSystemOutStreamMonitor;
import com.quarilix.server.deploy.com.NdComWrapper;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.server.local.NdURLServerConfigFactory;
import com.ms.com.Variant;
import com.ms.mtx.IObjectControl;

/**
 * Abstract, so the runtime class seen by getClass() in the URL constructor is always a concrete
 * subclass. Implementing IObjectControl lets MTS call Activate, Deactivate and CanBePooled on each
 * instance as it is handed to a caller and taken back.
 */
public abstract class NdStatelessMtsServer extends NdStatelessServerDeployment implements IObjectControl {

    /**
     * Variant from the most recent invocation that returned normally, or null before the first one
     * and after Deactivate. It is written only through replaceResult. Every caller of
     * replaceResult (the four core invoke methods and Deactivate) is synchronized on this
     * instance, so threads never interleave their reads and writes of this field.
     */
    private Variant lastResult;

    /**
     * Leaves the deployment context unset. The other constructors chain here through this() and
     * then set a context, but a subclass calling this one alone starts with no context from this
     * class.
     */
    protected NdStatelessMtsServer() {
    }

    /**
     * Takes a ready-made context as is. If setServerDeploymentContext throws
     * NdLocalServerException, the exception leaves the constructor and the new expression never
     * yields an instance.
     */
    protected NdStatelessMtsServer(NdServerDeploymentContext context) throws NdLocalServerException {
        this();
        setServerDeploymentContext(context);
    }

    /**
     * Keeps a single construction path: the config key and the factory are built only in the
     * two-argument constructor, whichever form the caller uses.
     */
    protected NdStatelessMtsServer(String serverUrl) throws NdLocalServerException {
        this(serverUrl, null);
    }

    /**
     * serverUrl feeds both the config key and the config factory, while urlProperties reaches only
     * the factory.
     */
    protected NdStatelessMtsServer(String serverUrl,
                                   Object[] urlProperties) throws NdLocalServerException {
        this();

        // getClass() in a constructor already returns the concrete subclass, so two subclasses
        // given the same URL pass different class names to newServerConfigKey. For example, a
        // subclass named OrderServer passes its fully qualified name alongside the URL.
        setServerDeploymentContext(new NdDefaultServerDeploymentContext(ComServerFactory.newServerConfigKey(serverUrl, getClass().getName()),
                new NdURLServerConfigFactory(serverUrl, urlProperties)));
    }

    @Override
    protected void validateServerConfiguration(NdServerConfig config) throws NdInvalidServerConfigurationException {
        // Hands the whole check to ComServerFactory, including this instance. An
        // NdInvalidServerConfigurationException raised there propagates unchanged to the caller,
        // because nothing here catches it.
        ComServerFactory.validateConfig(this, config);
    }

    @Override
    protected void prepareTxContext() {
        // Preparing a step means voting abort up front. If the work that follows throws before
        // validateTxContext runs, the transaction keeps the abort vote rather than having no vote
        // at all.
        invalidateTxContext();
    }

    @Override
    protected void validateTxContext() {
        // Casts the complete vote. In this class it runs only after the guarded work has returned
        // normally, and it replaces the abort vote cast by prepareTxContext.
        NdMtsContext.setComplete();
    }

    @Override
    protected void invalidateTxContext() {
        // This is also the body of prepareTxContext. Overriding it therefore changes both this
        // explicit abort and the opening vote of every guarded step in this class.
        NdMtsContext.setAbort();
    }

    // Wrapped server id for use inside a guarded step; it casts no MTS votes of its own.
    private NdServerId comServerId() {
        // Goes through super to bypass the public override of getServerId below. A plain
        // getServerId() call would resolve to that override and cast a complete vote in the middle
        // of a guarded step.
        return (NdServerId) ComServerFactory.getComRegistry().wrap(super.getServerId());
    }

    // Clears the previously returned variant before keeping the new one.
    private void replaceResult(Variant v) {
        // The old variant is cleared first. Swapping the two lines would clear the new result
        // instead, and callers would receive an emptied Variant.
        releaseResult();
        // v may be null, as when Deactivate passes null. The field is then left empty and the next
        // release has nothing to clear.
        lastResult = v;
    }

    private void releaseResult() {
        // This is a no-op before the first invocation and after Deactivate, when the field is
        // null.
        if (lastResult != null) {
            // Empties the variant handed out by the previous call. A caller still holding that
            // reference sees it cleared from here on, so results must be copied or used before the
            // next invocation on the same instance.
            lastResult.VariantClear();

            // Dropping the reference keeps a later release from clearing the same variant a second
            // time.
            lastResult = null;
        }
    }

    /**
     * Core string-named invocation carrying both an entry point and a session id. Every other
     * string-named overload reaches invokeDeployment either here or through the three-argument
     * form below. Being synchronized, the invocation and the swap of lastResult happen as one step
     * per instance.
     */
    public synchronized Variant invokeServiceN(String serviceName,
                                               String entryPoint,
                                               String sessionId,
                                               Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // This method casts no transaction votes itself. A return value that is not a Variant
        // fails the cast with ClassCastException before lastResult is touched, leaving the
        // previous result in place. A null return passes the cast and is stored as null.
        Variant rc = (Variant) invokeDeployment(serviceName, entryPoint, sessionId, args);
        // This runs only when invokeDeployment returns normally. If it throws, the previously
        // returned variant stays held until the next successful call or Deactivate clears it.
        replaceResult(rc);
        // The caller receives the same object now kept in lastResult, not a copy, which is why the
        // next call's clear affects it.
        return rc;
    }

    /**
     * Entry-point form without a session id. It calls the three-argument invokeDeployment instead
     * of passing null to the four-argument path, so how a missing session is handled is up to that
     * overload.
     */
    public synchronized Variant invokeServiceN(String serviceName,
                                               String entryPoint,
                                               Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // The cast and result handling follow the same order as the four-argument core: nothing is
        // stored unless the call returns a Variant or null.
        Variant rc = (Variant) invokeDeployment(serviceName, entryPoint, args);
        replaceResult(rc);
        return rc;
    }

    /**
     * Name-only form. It reaches the three-argument invokeServiceN with a null entry point, so
     * invokeServiceN("s", args) ends as invokeDeployment("s", null, args).
     */
    public synchronized Variant invokeServiceN(String serviceName,
                                               Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Java monitors are reentrant, so calling the synchronized overload while this object's
        // lock is already held does not block. The same holds for every wrapper below that calls a
        // synchronized core.
        return invokeServiceN(serviceName, null, args);
    }

    /**
     * Core invocation for a service given as an NdService object rather than by name, carrying
     * both an entry point and a session id. No wrapper in this class routes here, so only direct
     * callers reach this form.
     */
    public synchronized Variant invokeNdServiceN(NdService service,
                                                 String entryPoint,
                                                 String sessionId,
                                                 Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Same pattern as the string-named core: cast first, then replace the held result only
        // after a normal return.
        Variant rc = (Variant) invokeDeployment(service, entryPoint, sessionId, args);
        replaceResult(rc);
        return rc;
    }

    /**
     * Session-only form for an NdService. Every invokeNdService and invokeNdServiceWithId wrapper,
     * overloaded or numbered, ends here.
     */
    public synchronized Variant invokeNdServiceN(NdService service,
                                                 String sessionId,
                                                 Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {

        // This path has no entry-point parameter, so the call goes to the three-argument
        // invokeDeployment for NdService rather than the four-argument one with a null entry
        // point.
        Variant rc = (Variant) invokeDeployment(service, sessionId, args);
        replaceResult(rc);
        return rc;
    }

    /**
     * Passes a null session id. invokeNdServiceN(svc, [a]) becomes invokeNdServiceN(svc, null,
     * [a]) and then invokeDeployment(svc, null, [a]).
     */
    public synchronized Variant invokeNdServiceN(NdService service,
                                                 Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, null, args);
    }

    /**
     * Overloads for one to eight arguments, each packing its parameters in order into a fresh
     * array and taking the name-only path. A null parameter is passed on as a null array element
     * rather than dropped, so the array length always equals the overload's arity.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Trace for one argument: invokeService("s", a) goes to invokeServiceN("s", [a]), then to
        // invokeServiceN("s", null, [a]), and finally to invokeDeployment("s", null, [a]).
        return invokeServiceN(servicename, new Variant[]{param0});
    }

    /**
     * Array order follows parameter order, so invokeDeployment sees param0 as element 0 and param1
     * as element 1.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1});
    }

    /**
     * The new array holds the caller's Variant references rather than copies, so the service sees
     * the very objects the caller passed.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1,
                                              Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2});
    }

    /**
     * Apart from the array size, the body is the same across this family. A change to the routing
     * has to be repeated in every overload, or arities would start taking different paths.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1,
                                              Variant param2,
                                              Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3});
    }

    /**
     * The monitor is taken here and again in each nested invokeServiceN, and it is released only
     * when the result comes back out of this method.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1,
                                              Variant param2,
                                              Variant param3,
                                              Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4});
    }

    /**
     * Each call allocates one new array of length six, so no argument array is shared between
     * concurrent callers.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1,
                                              Variant param2,
                                              Variant param3,
                                              Variant param4,
                                              Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    /**
     * Same route as the smaller arities; only the array length changes.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1,
                                              Variant param2,
                                              Variant param3,
                                              Variant param4,
                                              Variant param5,
                                              Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Eight is the largest fixed arity offered here. Callers with more arguments use
     * invokeServiceVA or invokeServiceN with their own array.
     */
    public synchronized Variant invokeService(String servicename,
                                              Variant param0,
                                              Variant param1,
                                              Variant param2,
                                              Variant param3,
                                              Variant param4,
                                              Variant param5,
                                              Variant param6,
                                              Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * Entry-point overloads for one to eight arguments. Each passes the entry point unchanged to
     * the three-argument invokeServiceN, so a null entry point here behaves exactly like the
     * name-only invokeService of the same arity.
     */
    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Trace: invokeServiceEntryPoint("s", "run", a) ends as invokeDeployment("s", "run", [a]),
        // with no session id supplied.
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0});
    }

    /**
     * The entry point is never checked or trimmed on this side; whatever string arrives is what
     * invokeDeployment receives.
     */
    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1,
                                                        Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2});
    }

    /**
     * Four arguments; as in every overload, null Variants stay in their array slots.
     */
    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1,
                                                        Variant param2,
                                                        Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3});
    }

    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1,
                                                        Variant param2,
                                                        Variant param3,
                                                        Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1,
                                                        Variant param2,
                                                        Variant param3,
                                                        Variant param4,
                                                        Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1,
                                                        Variant param2,
                                                        Variant param3,
                                                        Variant param4,
                                                        Variant param5,
                                                        Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Largest entry-point form. More than eight arguments go through invokeServiceEntryPointVA,
     * which takes the four-argument core path instead.
     */
    public synchronized Variant invokeServiceEntryPoint(String servicename,
                                                        String entryPoint,
                                                        Variant param0,
                                                        Variant param1,
                                                        Variant param2,
                                                        Variant param3,
                                                        Variant param4,
                                                        Variant param5,
                                                        Variant param6,
                                                        Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1,
                                                    Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1,
                                                    Variant param2,
                                                    Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3});

    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1,
                                                    Variant param2,
                                                    Variant param3,
                                                    Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1,
                                                    Variant param2,
                                                    Variant param3,
                                                    Variant param4,
                                                    Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1,
                                                    Variant param2,
                                                    Variant param3,
                                                    Variant param4,
                                                    Variant param5,
                                                    Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    public synchronized Variant invokeServiceWithId(String servicename,
                                                    String serviceSessionId,
                                                    Variant param0,
                                                    Variant param1,
                                                    Variant param2,
                                                    Variant param3,
                                                    Variant param4,
                                                    Variant param5,
                                                    Variant param6,
                                                    Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * Entry point plus session id for one to eight arguments. This family goes straight to the
     * four-argument core, so both strings arrive at invokeDeployment in the same order they have
     * here.
     */
    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Trace: invokeServiceEntryPointWithId("s", "run", "sess1", a) ends as
        // invokeDeployment("s", "run", "sess1", [a]).
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0});
    }

    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1,
                                                              Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2});
    }

    /**
     * Like the other arities, this passes a null session id on as given, which reaches the
     * four-argument core as null.
     */
    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1,
                                                              Variant param2,
                                                              Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3});

    }

    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1,
                                                              Variant param2,
                                                              Variant param3,
                                                              Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1,
                                                              Variant param2,
                                                              Variant param3,
                                                              Variant param4,
                                                              Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1,
                                                              Variant param2,
                                                              Variant param3,
                                                              Variant param4,
                                                              Variant param5,
                                                              Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Eight-argument limit again; invokeServiceEntryPointWithIdVA accepts an array of any length
     * on the same path.
     */
    public synchronized Variant invokeServiceEntryPointWithId(String servicename,
                                                              String entryPoint,
                                                              String serviceSessionId,
                                                              Variant param0,
                                                              Variant param1,
                                                              Variant param2,
                                                              Variant param3,
                                                              Variant param4,
                                                              Variant param5,
                                                              Variant param6,
                                                              Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * NdService overloads for one to eight arguments, all ending in invokeNdServiceN(service,
     * null, args). None of them names an entry point or a session id.
     */
    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // A fresh one-element array is built per call. The NdService reference is passed on as
        // given, with no null check in this class.
        return invokeNdServiceN(service, new Variant[]{param0});
    }

    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1,
                                                Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1,
                                                Variant param2,
                                                Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3});
    }

    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1,
                                                Variant param2,
                                                Variant param3,
                                                Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1,
                                                Variant param2,
                                                Variant param3,
                                                Variant param4,
                                                Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1,
                                                Variant param2,
                                                Variant param3,
                                                Variant param4,
                                                Variant param5,
                                                Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Eight arguments is the cap. Longer argument lists go to invokeNdServiceN directly with a
     * caller-built array.
     */
    public synchronized Variant invokeNdService(NdService service,
                                                Variant param0,
                                                Variant param1,
                                                Variant param2,
                                                Variant param3,
                                                Variant param4,
                                                Variant param5,
                                                Variant param6,
                                                Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * NdService with a session id, for one to eight arguments. These take the three-argument
     * invokeNdServiceN, so the session id lands in its sessionId parameter.
     */
    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Trace: invokeNdServiceWithId(svc, "sess1", a) ends as invokeDeployment(svc, "sess1",
        // [a]).
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0});
    }

    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1,
                                                      Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1,
                                                      Variant param2,
                                                      Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3});

    }

    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1,
                                                      Variant param2,
                                                      Variant param3,
                                                      Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1,
                                                      Variant param2,
                                                      Variant param3,
                                                      Variant param4,
                                                      Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1,
                                                      Variant param2,
                                                      Variant param3,
                                                      Variant param4,
                                                      Variant param5,
                                                      Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Largest session form for NdService; beyond eight arguments, call invokeNdServiceN with an
     * array.
     */
    public synchronized Variant invokeNdServiceWithId(NdService service,
                                                      String serviceSessionId,
                                                      Variant param0,
                                                      Variant param1,
                                                      Variant param2,
                                                      Variant param3,
                                                      Variant param4,
                                                      Variant param5,
                                                      Variant param6,
                                                      Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * The VA forms take a caller-built Variant array of any length instead of fixed parameters,
     * and that array object itself, not a copy, is what this class passes on to invokeDeployment.
     */
    public synchronized Variant invokeServiceEntryPointVA(String servicename,
                                                          String entryPoint,
                                                          Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Takes the four-argument core with a null session id, whereas the fixed-arity
        // invokeServiceEntryPoint overloads take the three-argument core.
        return invokeServiceN(servicename, entryPoint, null, args);
    }

    /**
     * Array counterpart of invokeServiceEntryPointWithId, reaching the four-argument core
     * directly.
     */
    public synchronized Variant invokeServiceEntryPointWithIdVA(String servicename,
                                                                String entryPoint,
                                                                String serviceSessionId,
                                                                Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, args);
    }

    public synchronized Variant invokeServiceWithIdVA(String servicename,
                                                      String serviceSessionId,
                                                      Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, args);
    }

    /**
     * Array counterpart of invokeService. An empty array is passed on as is, which no fixed-arity
     * overload can produce because the smallest takes one argument.
     */
    public synchronized Variant invokeServiceVA(String servicename,
                                                Variant[] args) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, args);
    }

    /**
     * The numbered variants repeat the overloaded families under distinct names, with the digit
     * equal to the argument count. invokeService1 through invokeService8 take the same path as
     * invokeService with that many arguments.
     */
    public synchronized Variant invokeService1(String servicename,
                                               Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0});
    }

    public synchronized Variant invokeService2(String servicename,
                                               Variant param0,
                                               Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1});
    }

    /**
     * Trace: invokeService3("s", a, b, c) ends as invokeDeployment("s", null, [a, b, c]).
     */
    public synchronized Variant invokeService3(String servicename,
                                               Variant param0,
                                               Variant param1,
                                               Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeService4(String servicename,
                                               Variant param0,
                                               Variant param1,
                                               Variant param2,
                                               Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3});
    }

    public synchronized Variant invokeService5(String servicename,
                                               Variant param0,
                                               Variant param1,
                                               Variant param2,
                                               Variant param3,
                                               Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeService6(String servicename,
                                               Variant param0,
                                               Variant param1,
                                               Variant param2,
                                               Variant param3,
                                               Variant param4,
                                               Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeService7(String servicename,
                                               Variant param0,
                                               Variant param1,
                                               Variant param2,
                                               Variant param3,
                                               Variant param4,
                                               Variant param5,
                                               Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * There is no numbered variant past 8; this one builds the same eight-element array as the
     * eight-argument invokeService.
     */
    public synchronized Variant invokeService8(String servicename,
                                               Variant param0,
                                               Variant param1,
                                               Variant param2,
                                               Variant param3,
                                               Variant param4,
                                               Variant param5,
                                               Variant param6,
                                               Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * invokeServiceEntryPoint1 through 8 mirror the invokeServiceEntryPoint overloads, passing the
     * entry point to the three-argument core.
     */
    public synchronized Variant invokeServiceEntryPoint1(String servicename,
                                                         String entryPoint,
                                                         Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0});
    }

    public synchronized Variant invokeServiceEntryPoint2(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeServiceEntryPoint3(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1,
                                                         Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2});
    }

    /**
     * Routes exactly like the four-argument invokeServiceEntryPoint, so both names reach the same
     * invokeDeployment overload.
     */
    public synchronized Variant invokeServiceEntryPoint4(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1,
                                                         Variant param2,
                                                         Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3});
    }

    public synchronized Variant invokeServiceEntryPoint5(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1,
                                                         Variant param2,
                                                         Variant param3,
                                                         Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeServiceEntryPoint6(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1,
                                                         Variant param2,
                                                         Variant param3,
                                                         Variant param4,
                                                         Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeServiceEntryPoint7(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1,
                                                         Variant param2,
                                                         Variant param3,
                                                         Variant param4,
                                                         Variant param5,
                                                         Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Last numbered entry-point form; larger argument lists use invokeServiceEntryPointVA.
     */
    public synchronized Variant invokeServiceEntryPoint8(String servicename,
                                                         String entryPoint,
                                                         Variant param0,
                                                         Variant param1,
                                                         Variant param2,
                                                         Variant param3,
                                                         Variant param4,
                                                         Variant param5,
                                                         Variant param6,
                                                         Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    public synchronized Variant invokeServiceWithId1(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0});
    }

    public synchronized Variant invokeServiceWithId2(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeServiceWithId3(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1,
                                                     Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeServiceWithId4(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1,
                                                     Variant param2,
                                                     Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3});

    }

    public synchronized Variant invokeServiceWithId5(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1,
                                                     Variant param2,
                                                     Variant param3,
                                                     Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeServiceWithId6(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1,
                                                     Variant param2,
                                                     Variant param3,
                                                     Variant param4,
                                                     Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeServiceWithId7(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1,
                                                     Variant param2,
                                                     Variant param3,
                                                     Variant param4,
                                                     Variant param5,
                                                     Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    public synchronized Variant invokeServiceWithId8(String servicename,
                                                     String serviceSessionId,
                                                     Variant param0,
                                                     Variant param1,
                                                     Variant param2,
                                                     Variant param3,
                                                     Variant param4,
                                                     Variant param5,
                                                     Variant param6,
                                                     Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * invokeServiceEntryPointWithId1 through 8 mirror the overloaded family and go straight to the
     * four-argument core.
     */
    public synchronized Variant invokeServiceEntryPointWithId1(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Trace: invokeServiceEntryPointWithId1("s", "run", "sess1", a) ends as
        // invokeDeployment("s", "run", "sess1", [a]).
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0});
    }

    public synchronized Variant invokeServiceEntryPointWithId2(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeServiceEntryPointWithId3(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1,
                                                               Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeServiceEntryPointWithId4(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1,
                                                               Variant param2,
                                                               Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3});
    }

    public synchronized Variant invokeServiceEntryPointWithId5(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1,
                                                               Variant param2,
                                                               Variant param3,
                                                               Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeServiceEntryPointWithId6(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1,
                                                               Variant param2,
                                                               Variant param3,
                                                               Variant param4,
                                                               Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeServiceEntryPointWithId7(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1,
                                                               Variant param2,
                                                               Variant param3,
                                                               Variant param4,
                                                               Variant param5,
                                                               Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Last numbered form with entry point and session; for more arguments use
     * invokeServiceEntryPointWithIdVA.
     */
    public synchronized Variant invokeServiceEntryPointWithId8(String servicename,
                                                               String entryPoint,
                                                               String serviceSessionId,
                                                               Variant param0,
                                                               Variant param1,
                                                               Variant param2,
                                                               Variant param3,
                                                               Variant param4,
                                                               Variant param5,
                                                               Variant param6,
                                                               Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeServiceN(servicename, entryPoint, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * invokeNdService1 through 8 follow the same route as the invokeNdService overloads, ending
     * with a null session id.
     */
    public synchronized Variant invokeNdService1(NdService service,
                                                 Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0});
    }

    public synchronized Variant invokeNdService2(NdService service,
                                                 Variant param0,
                                                 Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeNdService3(NdService service,
                                                 Variant param0,
                                                 Variant param1,
                                                 Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeNdService4(NdService service,
                                                 Variant param0,
                                                 Variant param1,
                                                 Variant param2,
                                                 Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3});
    }

    public synchronized Variant invokeNdService5(NdService service,
                                                 Variant param0,
                                                 Variant param1,
                                                 Variant param2,
                                                 Variant param3,
                                                 Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeNdService6(NdService service,
                                                 Variant param0,
                                                 Variant param1,
                                                 Variant param2,
                                                 Variant param3,
                                                 Variant param4,
                                                 Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeNdService7(NdService service,
                                                 Variant param0,
                                                 Variant param1,
                                                 Variant param2,
                                                 Variant param3,
                                                 Variant param4,
                                                 Variant param5,
                                                 Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Eight is the largest numbered NdService form.
     */
    public synchronized Variant invokeNdService8(NdService service,
                                                 Variant param0,
                                                 Variant param1,
                                                 Variant param2,
                                                 Variant param3,
                                                 Variant param4,
                                                 Variant param5,
                                                 Variant param6,
                                                 Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * invokeNdServiceWithId1 through 8 mirror the invokeNdServiceWithId overloads, ending in the
     * three-argument invokeNdServiceN.
     */
    public synchronized Variant invokeNdServiceWithId1(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0});
    }

    public synchronized Variant invokeNdServiceWithId2(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1});
    }

    public synchronized Variant invokeNdServiceWithId3(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1,
                                                       Variant param2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2});
    }

    public synchronized Variant invokeNdServiceWithId4(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1,
                                                       Variant param2,
                                                       Variant param3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3});

    }

    public synchronized Variant invokeNdServiceWithId5(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1,
                                                       Variant param2,
                                                       Variant param3,
                                                       Variant param4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4});
    }

    public synchronized Variant invokeNdServiceWithId6(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1,
                                                       Variant param2,
                                                       Variant param3,
                                                       Variant param4,
                                                       Variant param5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5});
    }

    public synchronized Variant invokeNdServiceWithId7(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1,
                                                       Variant param2,
                                                       Variant param3,
                                                       Variant param4,
                                                       Variant param5,
                                                       Variant param6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6});
    }

    /**
     * Last of the numbered NdService session forms.
     */
    public synchronized Variant invokeNdServiceWithId8(NdService service,
                                                       String serviceSessionId,
                                                       Variant param0,
                                                       Variant param1,
                                                       Variant param2,
                                                       Variant param3,
                                                       Variant param4,
                                                       Variant param5,
                                                       Variant param6,
                                                       Variant param7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeNdServiceN(service, serviceSessionId, new Variant[]{param0, param1, param2, param3, param4, param5, param6, param7});
    }

    /**
     * Not synchronized, and casts no transaction votes. It does not touch lastResult, so a variant
     * held from an earlier invocation survives a reset. Checked failures from
     * resetDeploymentService propagate to the caller.
     */
    public void resetService(String serviceName) throws NdLocalServerException {
        resetDeploymentService(serviceName);
    }

    /**
     * Builds a COM monitor for the whole server. It needs the server handle, so unlike the
     * service-level factories below it can fail while obtaining it. That checked failure becomes
     * an unchecked NdLocalServerRuntimeException, because this method declares no checked
     * exceptions.
     */
    public NdComServerMonitor getMonitoredServer() {
        // Abort vote first: if getServerHandle or the factory throws, validateTxContext is skipped
        // and the abort vote stands.
        prepareTxContext();

        ServerReference serverHandle;
        try {
            // getServerHandle is inherited. Its checked NdLocalServerException is the only failure
            // converted here; unchecked exceptions pass through untouched.
            serverHandle = getServerHandle();
        } catch (NdLocalServerException e) {
            // The original exception is kept as the cause, and the message text is looked up under
            // the key ErrorInitializingServer. comServerId() supplies the id without voting, so
            // the abort vote is still in place as the exception leaves.
            throw new NdLocalServerRuntimeException(comServerId(), NdStrings.getMessage("ErrorInitializingServer"), e);
        }

        // comServerId() is called again rather than reused from the catch block, since that block
        // runs only on failure. Each call passes the id through the registry's wrap anew.
        NdComServerMonitor monitor = ComServerFactory.createServerMonitor(comServerId(), serverHandle);

        // Reached only when both the handle lookup and the factory returned normally, so a
        // complete vote is never cast for a monitor that failed to build.
        validateTxContext();

        return monitor;
    }

    /**
     * Same shape as getMonitoredServer, for the server's standard output stream; only the factory
     * method differs.
     */
    public NdComSystemOutStreamMonitor getMonitoredSystemOutStream() {
        prepareTxContext();

        ServerReference serverHandle;
        try {
            serverHandle = getServerHandle();
        } catch (NdLocalServerException e) {
            // Shares the ErrorInitializingServer message key with the other handle-based monitors,
            // and the wrapped cause carries the specific failure.
            throw new NdLocalServerRuntimeException(comServerId(), NdStrings.getMessage("ErrorInitializingServer"), e);
        }

        NdComSystemOutStreamMonitor monitor = ComServerFactory.createSystemOutStreamMonitor(comServerId(), serverHandle);

        // The complete vote follows only a normal return from createSystemOutStreamMonitor.
        validateTxContext();

        return monitor;
    }

    /**
     * Standard-error counterpart of getMonitoredSystemOutStream, with the same abort, handle,
     * factory and complete sequence.
     */
    public NdComSystemErrStreamMonitor getMonitoredSystemErrStream() {
        prepareTxContext();

        ServerReference serverHandle;
        try {
            serverHandle = getServerHandle();
        } catch (NdLocalServerException e) {
            // Same conversion as the other handle-based monitors: the checked exception is wrapped
            // with the server id and the same message key.
            throw new NdLocalServerRuntimeException(comServerId(), NdStrings.getMessage("ErrorInitializingServer"), e);
        }

        NdComSystemErrStreamMonitor monitor = ComServerFactory.createSystemErrStreamMonitor(comServerId(), serverHandle);

        validateTxContext();

        return monitor;
    }

    /**
     * Service-level monitors need no server handle, so there is no checked failure to wrap. An
     * unchecked exception from ComServerFactory leaves the abort vote from prepareTxContext in
     * place.
     */
    public NdComServiceMonitor getMonitoredService(NdService service) {
        prepareTxContext();

        NdComServiceMonitor monitor;
        // The service is passed as given; this class adds no null check.
        monitor = ComServerFactory.createServiceMonitor(comServerId(), service);

        validateTxContext();

        return monitor;
    }

    /**
     * The same abort, work and complete bracket, here around the session-manager monitor for one
     * service.
     */
    public NdComServiceSessionManagerMonitor getMonitoredServiceSessionManager(NdService service) {
        prepareTxContext();

        NdComServiceSessionManagerMonitor monitor;
        monitor = ComServerFactory.createServiceSessionManagerMonitor(comServerId(), service);

        validateTxContext();

        return monitor;
    }

    /**
     * Takes an NdServiceManager rather than an NdService; otherwise the bracket is unchanged.
     */
    public NdComServiceManagerMonitor getMonitoredServiceManager(NdServiceManager manager) {
        prepareTxContext();

        NdComServiceManagerMonitor monitor;
        monitor = ComServerFactory.createServiceManagerMonitor(comServerId(), manager);

        validateTxContext();

        return monitor;
    }

    /**
     * Agent monitor keyed by the service plus the agentId string, which goes to the factory
     * without any check in this class.
     */
    public NdComServiceAgentMonitor getMonitoredServiceAgent(NdService service, String agentId) {
        prepareTxContext();

        NdComServiceAgentMonitor monitor;
        monitor = ComServerFactory.createServiceAgentMonitor(comServerId(), service, agentId);

        validateTxContext();

        return monitor;
    }

    /**
     * Session monitor keyed by the service and sessionId, inside the same bracket.
     */
    public NdComServiceSessionMonitor getMonitoredServiceSession(NdService service, String sessionId) {
        prepareTxContext();

        NdComServiceSessionMonitor monitor;
        monitor = ComServerFactory.createServiceSessionMonitor(comServerId(), service, sessionId);

        validateTxContext();

        return monitor;
    }

    /**
     * Returns an interactive session object rather than a monitor type, but follows the same
     * abort-then-complete bracket.
     */
    public NdComInteractiveServiceSession getInteractiveServiceSession(NdService service, String sessionId) {
        prepareTxContext();

        NdComInteractiveServiceSession monitor;
        monitor = ComServerFactory.createInteractiveServiceSession(comServerId(), service, sessionId);

        validateTxContext();

        return monitor;
    }


    /**
     * MTS calls this when the instance is handed to a caller. It is not synchronized and does not
     * touch lastResult, which the previous Deactivate has already emptied for a reused pooled
     * instance.
     */
    public void Activate() {
        activate();
    }

    /**
     * Synchronized because it writes lastResult, which invocations also write under the same
     * monitor. A Deactivate arriving while an invocation runs waits for that invocation to finish.
     */
    public synchronized void Deactivate() {
        // Clearing before deactivate() means the last result is released even if deactivate()
        // throws, so a pooled instance does not carry the previous caller's variant into its next
        // activation.
        replaceResult(null);
        deactivate();
    }

    /**
     * Returning true lets MTS keep the deactivated instance in its pool and reuse it. lastResult
     * is this class's only field, and Deactivate clears it before the instance goes back.
     */
    public boolean CanBePooled() {
        return true;
    }

    /**
     * Votes abort, then complete. Callers in this class use comServerId() instead, so a failing
     * step between prepareTxContext() and validateTxContext() stays aborted.
     */
    @Override
    public NdServerId getServerId() {
        // Voting abort first means an exception from super.getServerId() or from the wrap leaves
        // the transaction aborted.
        prepareTxContext();

        // super is required here: calling getServerId() would re-enter this override and recurse
        // without end.
        NdServerId bean = super.getServerId();

        // The id is returned wrapped through the COM registry, not as the bean itself. The cast
        // expects wrap to return an NdServerId for this input; otherwise a ClassCastException is
        // thrown after the abort vote.
        NdServerId newBean = (NdServerId) ComServerFactory.getComRegistry().wrap(bean);

        validateTxContext();

        return newBean;
    }

    /**
     * Wraps any object through the COM registry inside the same abort-then-complete bracket.
     * Unlike getServerId, the result keeps the NdComWrapper type and needs no cast.
     */
    public NdComWrapper createComWrapper(Object bean) {
        prepareTxContext();

        // An exception from wrap skips the complete vote below, leaving the abort vote from
        // prepareTxContext.
        NdComWrapper newBean = ComServerFactory.getComRegistry().wrap(bean);

        validateTxContext();

        return newBean;
    }

}
