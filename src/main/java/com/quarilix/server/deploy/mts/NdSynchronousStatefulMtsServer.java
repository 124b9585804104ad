/*
 * Exposes a server as a COM component under MTS, with nearly every operation forwarded unchanged
 * to one deployment object made during construction. The constructors differ only in how that
 * deployment gets its context: passed in directly, or built from a configuration file name and
 * optional service names. Session work uses a String returned by createSession, loadSession or
 * cloneSession, which callers pass back as clientSessionId to invoke, question, save, clone,
 * monitor and end the session. The many fixed-arity invoke methods only pack their Variant
 * arguments into arrays and funnel into four array-taking methods. The transaction hooks are the
 * exception: they vote through NdMtsContext instead of the deployment.
 */
package com.quarilix.server.deploy.mts;

import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerStatistics;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdManagedComponent;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.com.NdComInteractiveServiceSession;
import com.quarilix.server.deploy.com.NdComServerMonitor;
import com.quarilix.server.deploy.com.NdComServiceAgentMonitor;
import com.quarilix.server.deploy.com.NdComServiceManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceMonitor;
import com.quarilix.server.deploy.com.NdComServiceQuestionsEvent;
import com.quarilix.server.deploy.com.NdComServiceSessionManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceSessionMonitor;
import com.quarilix.server.deploy.com.NdComSystemErrStreamMonitor;
import com.quarilix.server.deploy.com.NdComSystemOutStreamMonitor;
import com.quarilix.server.deploy.com.NdComWrapper;
import com.quarilix.server.deploy.com.ComServerFactory;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdURLServerConfigFactory;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.ms.com.Variant;
import com.ms.mtx.IObjectControl;

/**
 * Declared abstract, so instances are always concrete subclasses, and getClass().getName() in the
 * file-based constructor yields that subclass's name. IObjectControl requires the Activate,
 * Deactivate and CanBePooled callbacks at the end; MTS calls them around each activation of the
 * object.
 */
public abstract class NdSynchronousStatefulMtsServer extends NdManagedComponent implements NdServer, IObjectControl {
 

    /**
     * The single deployment behind this server. Only the no-argument constructor assigns it, and
     * every other constructor calls that one first, so it is set before any other constructor line
     * runs. Public methods read the field directly, while the protected getLocal* helpers go
     * through getServerDeployment().
     */
    private NdSynchronousStatefulMtsServerDeployment deployment;

    /**
     * Preparation reuses the invalidate path rather than leaving the context without a vote. The
     * context therefore begins with an abort vote, and only a later validateTxContext call
     * replaces it with complete.
     */
    @Override
    protected void prepareTxContext() {
        invalidateTxContext();
    }
    @Override
    protected void validateTxContext() {
        // The only method in this class that votes complete on the MTS context. Nothing here
        // checks whether work succeeded; that decision rests with whoever calls it.
        NdMtsContext.setComplete();
    }
    @Override
    protected void invalidateTxContext() {
        // Shared with prepareTxContext, so changing this method also changes how every context
        // starts out, not just how failures end.
        NdMtsContext.setAbort();
    }

    /**
     * Factory hook called from the no-argument constructor; a subclass can override it to return a
     * specialised deployment. Because it runs during superclass construction, an override runs
     * before the subclass's own field initializers and constructor body, so it cannot rely on that
     * state.
     */
    protected NdSynchronousStatefulMtsServerDeployment createServerDeployment() {
        return new NdSynchronousStatefulMtsServerDeployment();
    }

    /**
     * Overridable accessor used only by the protected getLocal* helpers. The public delegating
     * methods read the field instead, so an override changes what those helpers see but leaves
     * every public method on the field.
     */
    protected NdSynchronousStatefulMtsServerDeployment getServerDeployment() {
        return deployment;
    }

    /**
     * this() must come first: it creates the deployment, and the next line would throw
     * NullPointerException on a null field without it. The supplied context is handed over as is.
     */
    protected NdSynchronousStatefulMtsServer(NdServerDeploymentContext deploymentContext) throws NdLocalServerException {
        this();
        deployment.setServerDeploymentContext(deploymentContext);
    }
    
    /**
     * Passes null as the service names to the two-argument constructor, so this form and an
     * explicit null call behave the same.
     */
    protected NdSynchronousStatefulMtsServer(String configFileName) throws NdLocalServerException {
        this(configFileName, null);
    }

    /**
     * Builds a default deployment context from two parts: a key computed by ComServerFactory from
     * the file name and the runtime class name, and a URL config factory made from the same file
     * name plus the service names. Since getClass() reports the concrete subclass, two subclasses
     * given the same file supply different class names to the key.
     */
    protected NdSynchronousStatefulMtsServer(String configFileName, Object [] serviceNames) throws NdLocalServerException {
        this();
        deployment.setServerDeploymentContext
        (
                new NdDefaultServerDeploymentContext
                (
                        ComServerFactory.newServerConfigKey(configFileName, getClass().getName()),
                        new NdURLServerConfigFactory(configFileName, serviceNames)
                )
        );
    }

    /**
     * Creates the deployment but sets no context on it; callers that construct through this alone
     * leave setting a context to other code.
     */
    protected NdSynchronousStatefulMtsServer() {
        deployment = createServerDeployment();
    }
    
    /**
     * Setup is entirely the deployment's; any NdLocalServerException it raises reaches the caller
     * unchanged.
     */
    public void initialize() throws NdLocalServerException {
        deployment.initialize();
    }

    /**
     * Forwards the service class name for reset with no lookup or validation in this class.
     */
    public void resetDeploymentService(String serviceClassName) throws NdLocalServerException {
        deployment.resetDeploymentService(serviceClassName);
    }

    /**
     * This class's own shutdown entry, separate from shutdown() below; each forwards to a
     * differently named deployment method, so they are not aliases at this level.
     */
    public void shutdownDeployment() throws NdServerException {
        deployment.shutdownDeployment();
    }
    
    /**
     * The NdServer shutdown, routed to deployment.shutdown rather than shutdownDeployment.
     */
    @Override
    public void shutdown() throws NdServerException {
        deployment.shutdown();
    }

    /**
     * Configuration comes from the deployment, which got its context from the constructor.
     */
    public NdServerConfig getServerConfig() throws NdLocalServerException {
        return deployment.getServerConfig();
    }

    /**
     * The NdServer queries from here to getStatistics return whatever the deployment reports, with
     * no caching or null checks here.
     */
    @Override
    public NdServiceManager getServiceManager() {
        return deployment.getServiceManager();
    }

    @Override
    public NdService getService(String serviceName) {
        return deployment.getService(serviceName);
    }

    @Override
    public String [] getServiceNames() {
        return deployment.getServiceNames();
    }

    @Override
    public NdServerId getServerId() {
        return deployment.getServerId();
    }

    @Override
    public NdServerStatistics getStatistics() {
        return deployment.getStatistics();
    }

    /**
     * Wrapping is done by the deployment; this method adds nothing around it.
     */
    public NdComWrapper createComWrapper(Object javaObject) {
        return deployment.createComWrapper(javaObject);
    }

    /**
     * The memory and system-property queries are runtime diagnostics answered by the deployment
     * each time they are called, with nothing stored here.
     */
    public void garbageCollect() {
        deployment.garbageCollect();
    }

    public long getUsedMemory() {
        return deployment.getUsedMemory();
    }

    public long getFreeMemory() {
        return deployment.getFreeMemory();
    }

    public long getTotalMemory() {
        return deployment.getTotalMemory();
    }

    public String getSystemPropertiesList() {
        return deployment.getSystemPropertiesList();
    }

    /**
     * Creates a session for the named service under a caller-chosen persistent id and returns a
     * String; the session methods below identify a session by a clientSessionId String.
     */
    public String createSession(String serviceName, String persistentSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.createSession(serviceName, persistentSessionId);
    }

    /**
     * A separate deployment call rather than the two-argument form with null, so the deployment
     * alone decides what having no persistent id means.
     */
    public String createSession(String serviceName) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.createSession(serviceName);
    }

    /**
     * Recreates a session from saved state given as bytes, the same type getSessionState returns,
     * optionally under a persistent id.
     */
    public String loadSession(String serviceName, byte[] sessionState, String persistentSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.loadSession(serviceName, sessionState, persistentSessionId);
    }

    public String loadSession(String serviceName, byte[] sessionState) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.loadSession(serviceName, sessionState);
    }

    /**
     * Maps the client's String id to the internal NdServiceSessionId; the lookups from here to
     * getDescription resolve entirely in the deployment.
     */
    public NdServiceSessionId getInternalSessionId(String clientSessionId) throws NdLocalServerException {
        return deployment.getInternalSessionId(clientSessionId);
    }

    public String getPersistentSessionId(String clientSessionId) throws NdLocalServerException {
        return deployment.getPersistentSessionId(clientSessionId);
    }

    public String getClientContextId(String clientSessionId) throws NdLocalServerException {
        return deployment.getClientContextId(clientSessionId);
    }

    public NdService getServiceForSession(String clientSessionId) throws NdLocalServerException {
        return deployment.getServiceForSession(clientSessionId);
    }

    public String getDescription(String clientSessionId) throws NdLocalServerException {
        return deployment.getDescription(clientSessionId);
    }

    /**
     * Named core invocation. Every invokeSessionEntryPoint form, including
     * invokeSessionEntryPointVA and the numbered ones, ends here with its entry point name as
     * methodName.
     */
    public Variant invokeSessionN(String clientSessionId, String methodName, Variant[] params) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.invokeSessionN(clientSessionId, methodName, params);
    }

    /**
     * Unnamed core invocation. The plain invokeSession overloads, invokeSessionVA and
     * invokeSession0 to invokeSession8 all end here.
     */
    public Variant invokeSessionN(String clientSessionId, Variant[] params) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.invokeSessionN(clientSessionId, params);
    }

    /**
     * Named invocation that also carries an NdComServiceQuestionsEvent array. The convenience
     * methods call that argument questions, but it always arrives in this answers parameter
     * unchanged.
     */
    public Variant invokeSessionWithAnswersN(String clientSessionId, String methodName, Variant[] params, NdComServiceQuestionsEvent[] answers) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.invokeSessionWithAnswersN(clientSessionId, methodName, params, answers);
    }

    /**
     * Unnamed counterpart; the same questions-to-answers hand-off applies, and the event array is
     * never copied or checked here.
     */
    public Variant invokeSessionWithAnswersN(String clientSessionId, Variant[] params, NdComServiceQuestionsEvent[] answers) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.invokeSessionWithAnswersN(clientSessionId, params, answers);
    }

    /**
     * The no-argument form passes null, not an empty array, so the deployment receives null;
     * invokeSessionVA(id, new Variant[0]) would instead pass a zero-length array.
     */
    public Variant invokeSession(String clientSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, null);
    }

    /**
     * Each fixed-arity overload packs its Variants in order into a fresh array. For example
     * invokeSession(id, x, y) reaches invokeSessionN(id, {x, y}) with x at index 0 and y at index
     * 1. A null argument stays a null element rather than shortening the array.
     */
    public Variant invokeSession(String clientSessionId, Variant a0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0});
    }

    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1});
    }

    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1, Variant a2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2});
    }

    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3});
    }

    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4});
    }

    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5});
    }

    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6});
    }

    /**
     * Eight is the largest fixed arity; more arguments need invokeSessionN or invokeSessionVA with
     * a caller-built array.
     */
    public Variant invokeSession(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7});
    }

    /**
     * Entry-point forms pass entryPointName as the methodName of the three-argument
     * invokeSessionN. With no Variants the array is null, matching invokeSession(id).
     */
    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, null);
    }

    /**
     * For example invokeSessionEntryPoint(id, "run", v) becomes invokeSessionN(id, "run", {v}).
     */
    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6});
    }

    public Variant invokeSessionEntryPoint(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7});
    }

    /**
     * Answer-carrying forms take the questions array last, after any Variants, and forward it
     * unchanged; with no Variants the parameter array is null.
     */
    public Variant invokeSessionWithAnswers(String clientSessionId, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, null, questions);
    }

    /**
     * For example invokeSessionWithAnswers(id, v, q) becomes invokeSessionWithAnswersN(id, {v},
     * q).
     */
    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, Variant a2, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6}, questions);
    }

    public Variant invokeSessionWithAnswers(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7}, questions);
    }

    /**
     * Combines both patterns: the entry point name becomes methodName and the questions array goes
     * into the answers slot of the four-argument invokeSessionWithAnswersN.
     */
    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, null, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6}, questions);
    }

    public Variant invokeSessionEntryPointWithAnswers(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7}, questions);
    }

    /**
     * Alias names for the create and load overloads. They call the public overloads rather than
     * the deployment, so a subclass overriding createSession or loadSession changes these aliases
     * too.
     */
    public String createSessionWithId(String serviceName, String persistentSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return createSession(serviceName, persistentSessionId);}
    public String createSessionWithNoId(String serviceName) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return createSession(serviceName);}
    public String loadSessionWithId(String serviceName, byte[] sessionState, String persistentSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return loadSession(serviceName, sessionState, persistentSessionId);}
    public String loadSessionWithNoId(String serviceName, byte[] sessionState) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return loadSession(serviceName, sessionState);}
    /**
     * The VA forms take a caller-built array and pass it straight through, so null, an empty array
     * or more than eight elements reach the deployment as given.
     */
    public Variant invokeSessionEntryPointVA(String clientSessionId, String entryPointName, Variant[] a) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, a);}
    public Variant invokeSessionVA(String clientSessionId, Variant[] a) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, a);}
    public Variant invokeSessionEntryPointWithAnswersVA(String clientSessionId, String entryPointName, Variant[] a, NdComServiceQuestionsEvent[] answers) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, a, answers);}
    public Variant invokeSessionWithAnswersVA(String clientSessionId, Variant[] a, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, a, questions);}

    /**
     * Numbered names put the arity in the method name, giving each form a distinct name. They call
     * invokeSessionN directly rather than the overloaded invokeSession, so overriding an
     * invokeSession overload does not affect invokeSession0 to invokeSession8.
     */
    public Variant invokeSession0(String clientSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, null);}
    public Variant invokeSession1(String clientSessionId, Variant a0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0});}
    public Variant invokeSession2(String clientSessionId, Variant a0, Variant a1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1});}
    public Variant invokeSession3(String clientSessionId, Variant a0, Variant a1, Variant a2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2});}
    public Variant invokeSession4(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3});}
    public Variant invokeSession5(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4});}
    public Variant invokeSession6(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5});}
    public Variant invokeSession7(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6});}
    public Variant invokeSession8(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7});}
    
    /**
     * Same pattern for entry points: each numbered name maps to one arity and calls
     * invokeSessionN, bypassing the invokeSessionEntryPoint overloads.
     */
    public Variant invokeSessionEntryPoint0(String clientSessionId, String entryPointName) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, null);}
    public Variant invokeSessionEntryPoint1(String clientSessionId, String entryPointName, Variant a0) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0});}
    public Variant invokeSessionEntryPoint2(String clientSessionId, String entryPointName, Variant a0, Variant a1) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1});}
    public Variant invokeSessionEntryPoint3(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2});}
    public Variant invokeSessionEntryPoint4(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3});}
    public Variant invokeSessionEntryPoint5(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4});}
    public Variant invokeSessionEntryPoint6(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5});}
    public Variant invokeSessionEntryPoint7(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6});}
    public Variant invokeSessionEntryPoint8(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7});}    
    
    /**
     * Numbered answer-carrying forms call invokeSessionWithAnswersN directly, skipping the
     * invokeSessionWithAnswers overloads, and keep the questions array last.
     */
    public Variant invokeSessionWithAnswers0(String clientSessionId, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, null, questions);}
    public Variant invokeSessionWithAnswers1(String clientSessionId, Variant a0, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0}, questions);}
    public Variant invokeSessionWithAnswers2(String clientSessionId, Variant a0, Variant a1, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1}, questions);}
    public Variant invokeSessionWithAnswers3(String clientSessionId, Variant a0, Variant a1, Variant a2, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2}, questions);}
    public Variant invokeSessionWithAnswers4(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3}, questions);}
    public Variant invokeSessionWithAnswers5(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4}, questions);}
    public Variant invokeSessionWithAnswers6(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5}, questions);}
    public Variant invokeSessionWithAnswers7(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6}, questions);}
    public Variant invokeSessionWithAnswers8(String clientSessionId, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7}, questions);}

    /**
     * Numbered entry-point forms with answers; each builds its array and passes the questions
     * array through as answers.
     */
    public Variant invokeSessionEntryPointWithAnswers0(String clientSessionId, String entryPointName, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, null, questions);}
    public Variant invokeSessionEntryPointWithAnswers1(String clientSessionId, String entryPointName, Variant a0, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0}, questions);}
    public Variant invokeSessionEntryPointWithAnswers2(String clientSessionId, String entryPointName, Variant a0, Variant a1, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1}, questions);}
    public Variant invokeSessionEntryPointWithAnswers3(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2}, questions);}
    public Variant invokeSessionEntryPointWithAnswers4(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3}, questions);}
    public Variant invokeSessionEntryPointWithAnswers5(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4}, questions);}
    public Variant invokeSessionEntryPointWithAnswers6(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5}, questions);}
    /**
     * Java allows the trailing comma inside the initializer and adds no element for it, so the
     * array still holds seven Variants, a0 to a6.
     */
    public Variant invokeSessionEntryPointWithAnswers7(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6, }, questions);}
    public Variant invokeSessionEntryPointWithAnswers8(String clientSessionId, String entryPointName, Variant a0, Variant a1, Variant a2, Variant a3, Variant a4, Variant a5, Variant a6, Variant a7, NdComServiceQuestionsEvent[] questions) throws NdLocalServerException, NdServiceSessionException, NdServiceException {return invokeSessionWithAnswersN(clientSessionId, entryPointName, new Variant[] {a0, a1, a2, a3, a4, a5, a6, a7}, questions);}

    /**
     * Reports whether a session has pending questions; the check is made by the deployment for the
     * given client session id.
     */
    public boolean hasPendingQuestions(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.hasPendingQuestions(clientSessionId);
    }

    /**
     * Returns NdComServiceQuestionsEvent items, the same type the WithAnswers invoke forms accept
     * as their last argument.
     */
    public NdComServiceQuestionsEvent[] getPendingQuestions(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.getPendingQuestions(clientSessionId);
    }

    /**
     * One of two ways to end a session, each forwarded to its own deployment method; whether to
     * terminate or abort is the caller's choice.
     */
    public void terminateSession(String clientSessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        deployment.terminateSession(clientSessionId);
    }

    /**
     * The abort path, routed to deployment.abortSession rather than terminateSession.
     */
    public void abortSession(String clientSessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException {
        deployment.abortSession(clientSessionId);
    }   

    /**
     * Protected helpers giving subclasses the deployment's local monitored objects. They go
     * through getServerDeployment(), so they follow any override of it, and unlike the public
     * monitors they may throw NdLocalServerException.
     */
    protected NdMonitoredServer getLocalMonitoredServer() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServer();
    }

    protected NdMonitoredServiceManager getLocalMonitoredServiceManager() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServiceManager();
    }

    protected NdMonitoredService getLocalMonitoredService(String name) throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredService(name);
    }

    protected NdMonitoredServiceSessionManager getLocalMonitoredServiceSessionManager(String serviceName) throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServiceSessionManager(serviceName);
    }

    /**
     * Session-level lookups need both the service name and the client session id.
     */
    protected NdMonitoredServiceSession getLocalMonitoredServiceSession(String serviceName, String clientSessionId) throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServiceSession(serviceName, clientSessionId); 
    }

    protected NdMonitoredServiceAgent getLocalMonitoredServiceAgent(String serviceName, String clientSessionId) throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredServiceAgent(serviceName, clientSessionId);
    }

    /**
     * The monitored output and error streams are also fetched through getServerDeployment().
     */
    protected NdMonitoredSystemOutStream getLocalMonitoredSystemOutStream() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredSystemOutStream();
    }

    protected NdMonitoredSystemErrStream getLocalMonitoredSystemErrStream() throws NdLocalServerException {
        return getServerDeployment().getLocalMonitoredSystemErrStream();
    }

    /**
     * The public COM monitor accessors read the field directly and declare no checked exceptions,
     * unlike the protected helpers above.
     */
    public NdComServerMonitor getMonitoredServer() {
        return deployment.getMonitoredServer();
    }

    public NdComSystemOutStreamMonitor getMonitoredSystemOutStream() {
        return deployment.getMonitoredSystemOutStream();
    }

    public NdComSystemErrStreamMonitor getMonitoredSystemErrStream() {
        return deployment.getMonitoredSystemErrStream();
    }

    /**
     * Service-level monitors take an NdService or NdServiceManager object rather than a name.
     */
    public NdComServiceMonitor getMonitoredService(NdService service) {
        return deployment.getMonitoredService(service);
    }

    public NdComServiceSessionManagerMonitor getMonitoredServiceSessionManager(NdService service) {
        return deployment.getMonitoredServiceSessionManager(service);
    }

    public NdComServiceManagerMonitor getMonitoredServiceManager(NdServiceManager serviceManager) {
        return deployment.getMonitoredServiceManager(serviceManager);
    }

    /**
     * An agent monitor can be reached by client session id alone, or by service plus id in the
     * next method.
     */
    public NdComServiceAgentMonitor getMonitoredServiceAgentForSession(String clientSessionId) {
        return deployment.getMonitoredServiceAgentForSession(clientSessionId);
    }

    public NdComServiceAgentMonitor getMonitoredServiceAgent(NdService service, String clientSessionId) {
        return deployment.getMonitoredServiceAgent(service, clientSessionId);
    }

    /**
     * Session monitors follow the same two lookups: by client session id, or by service plus id.
     */
    public NdComServiceSessionMonitor getMonitoredServiceSessionForSession(String clientSessionId) {
        return deployment.getMonitoredServiceSessionForSession(clientSessionId);
    }

    public NdComServiceSessionMonitor getMonitoredServiceSession(NdService service, String clientSessionId) {
        return deployment.getMonitoredServiceSession(service, clientSessionId);
    }

    /**
     * Interactive session access offers the same two lookups, by id alone or by service plus id.
     */
    public NdComInteractiveServiceSession getInteractiveServiceSession(String clientSessionId) {
        return deployment.getInteractiveServiceSession(clientSessionId);
    }

    public NdComInteractiveServiceSession getInteractiveServiceSession(NdService service, String clientSessionId) {
        return deployment.getInteractiveServiceSession(service, clientSessionId);
    }

    /**
     * Returns session state as bytes, the type loadSession accepts for recreating a session.
     */
    public byte[] getSessionState(String clientSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.getSessionState(clientSessionId);
    }

    /**
     * Writes the session's state to the named file; how the name is used is the deployment's
     * concern.
     */
    public void saveSessionState(String clientSessionId, String fileName) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        deployment.saveSessionState(clientSessionId, fileName);
    }
    
    /**
     * Cloning returns a new String; the two-argument form also takes a persistent session id, as
     * createSession does.
     */
    public String cloneSession(String clientSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.cloneSession(clientSessionId);
    }

    public String cloneSession(String clientSessionId, String persistentSessionId) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.cloneSession(clientSessionId, persistentSessionId);
    }     
    
    /**
     * MTS calls Activate when the object is activated; the handling is the deployment's.
     */
    public void Activate() {
        deployment.Activate();
    }
    
    /**
     * Deactivate is its counterpart when MTS deactivates the object, again forwarded unchanged.
     */
    public void Deactivate() {
        deployment.Deactivate();
    }

    /**
     * MTS asks this whether the object may be pooled; the answer comes from the deployment, so
     * pooling behavior is decided there alone.
     */
    public boolean CanBePooled() {
        return deployment.CanBePooled();
    }
}
