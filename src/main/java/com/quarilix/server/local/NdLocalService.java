/*
 * Runs one service in-process. It owns a pool of agents handed out by an
 * NdLocalServiceAgentDispenser, a session manager that maps session ids to execution contexts, and
 * five routers that send print, user-defined, exception, questions and agent events to listeners
 * keyed by client context string or by session id. A session is created or loaded, moves through
 * any mix of activate, invoke, passivate and store, and ends with terminate or abort; activate,
 * invoke, passivate and store each mark the session end-pending while they work and start-pending
 * again on success, and abort it on failure. invocationsCount, guarded by the service monitor,
 * counts sessions from creation or load until they are terminated, aborted or released after a
 * failed start, and stopService waits for it to drain before shutting down. Managed listeners and
 * monitors are also tracked as lifecycle objects, so disposeResources can detach, unexport,
 * disconnect and stop them at shutdown.
 */
package com.quarilix.server.local;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceTrackerConfig;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceTrackerConfigBase;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.proxy.NdGenericNamingContextFactory;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdGenericNativeRemoteObjectFactoryFactory;
import com.quarilix.proxy.rpc.NdGenericRPCChannelFactoryFactory;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRPCChannelFactory;
import com.quarilix.proxy.rpc.NdRPCChannelFactoryFactory;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.proxy.rules.NdRemoteRuleAgentDebugSessionFactoryClient;
import com.quarilix.server.base.NdCorruptedServiceAgent;
import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdManagedMonitoredService;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdPersistableServiceAgent;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerThreadGroup;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAbortSessionEvent;
import com.quarilix.server.base.NdServiceActivateSessionEvent;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenserStatistics;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServicePassivateSessionEvent;
import com.quarilix.server.base.NdServicePendingQuestionsList;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionDebugFilter;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;
import com.quarilix.server.base.NdServiceStartSessionEvent;
import com.quarilix.server.base.NdServiceStatistics;
import com.quarilix.server.base.NdServiceTerminateSessionEvent;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.base.NdServiceTimeoutException;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.base.AgentListenerRouter;
import com.quarilix.server.base.ExceptionListenerRouter;
import com.quarilix.server.base.UserDefinedEventListenerRouter;
import com.quarilix.server.base.QuestionsListenerRouter;
import com.quarilix.server.base.ServiceRuntimeExceptionHandler;
import com.quarilix.server.base.PrintListenerRouter;
import com.quarilix.server.config.NdServiceAgentMonitorFactory;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceExceptionMonitorFactory;
import com.quarilix.server.config.NdServiceMonitorFactory;
import com.quarilix.server.config.NdServiceQuestionsMonitorFactory;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceSessionDebugFilterFactory;
import com.quarilix.server.config.NdServiceSessionManagerMonitorFactory;
import com.quarilix.server.config.NdServiceSessionMonitorFactory;
import com.quarilix.server.config.NdServiceSessionPerformanceGatheringFilterFactory;
import com.quarilix.server.config.NdServiceSupportFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceUserDefinedEventMonitorFactory;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.NdDefaultServiceMgmtBean;
import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdMgmtBeanBase;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceBeanManager;
import com.quarilix.server.management.NdServiceMgmtBean;
import com.quarilix.server.management.config.NdServiceMgmtBeanFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;
import com.quarilix.server.rules.NdRulesServicePerformanceGatheringConfig;
import com.quarilix.system.NdAsynchronousChannelAbortException;
import com.quarilix.system.NdConnectableAdapter;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdExportableAdapter;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.ProbeSupport;
import com.quarilix.util.ProbeException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One object serves as the service, its managed and monitored views and the event dispatcher, so
 * the session manager and dispenser built here receive this same instance as both their owning
 * service and their dispatcher.
 */
public class NdLocalService implements NdService, NdManagedService, NdManagedMonitoredService, NdLocalServiceEventDispatcher {

    /**
     * Service State constant. Default value; the service is in no other state
     */
    public static final int STATE_INACTIVE = -1;

    /**
     * Service State constant. Indicates that service is initializing
     */
    public static final int STATE_INITIALIZING = 0;

    /**
     * Service State constant. Indicates that service initialized and ready for operations
     */
    public static final int STATE_ACTIVE = 1;

    /**
     * Service State constant. Indicates that a service reset is in progress
     */
    public static final int STATE_RESETTING = 2;

    /**
     * Service State constant. Service is in shutting down state
     */
    public static final int STATE_SHUTTING_DOWN = 3;

    /**
     * Session property name under which a Boolean activation flag is stored per session. It is
     * looked up once when the class loads and shared by setSessionActivated and
     * isSessionActivated.
     */
    static final String sessionActivatedProperty = NdStrings.lookup("SessionActivationStatus");

    private NdServiceId serviceId;
    /**
     * Null when the service was built without a parent server thread group; whatever value is here
     * is handed to the dispenser in createDispenser.
     */
    private NdServiceThreadGroup serviceThreadGroup;
    /**
     * Exception multicaster for the service thread groups. It is started in the constructor when
     * it is stoppable and shut down in shutdownService when it is an
     * NdServiceExceptionMulticaster.
     */
    private NdExceptionListener serviceExceptionMulticaster;
    /**
     * Receives every notifyException call; addNdExceptionListener attaches each listener here and
     * to serviceExceptionMulticaster, so a listener hears from both sources.
     */
    private NdExceptionListener runtimeExceptionMulticaster;
    /**
     * Wraps runtimeExceptionMulticaster with the service id; the dispenser receives it so that
     * agent failures reach the same exception listeners as service failures.
     */
    private NdRuntimeExceptionHandler runtimeExceptionHandler;
    private NdLocalServiceAgentDispenser dispenser; // dispenses the service agent object
    private NdServiceSessionManager sessionManager; // session manager in use
    private NdServiceConfig config; // service configuration
    /**
     * Created lazily by addListener with double-checked locking, which is why it is volatile: a
     * thread reading it without the service lock must see a fully built list. Adding, removing and
     * copying synchronize on the list itself, not on the service.
     */
    private volatile NdArrayList listeners; // listeners registered with this service
    /**
     * Holds only managed listeners, so that removeAllServiceListeners can find them at disposal;
     * it is null until the first managed add and is set back to null during disposal.
     */
    private Vector serviceListeners; // managed service listeners
    private NdServiceClientContextFactory clientContextFactory; // factory to create
    // service client session contexts
    private ConsolePrintMulticaster printMulticaster;
    /**
     * Like the print router, falls back to writing the event message to standard output when no
     * registered listener handles the event.
     */
    private ConsoleUserDefinedEventMulticaster userDefinedEventMulticaster;
    private ExceptionListenerRouter exceptionListenerMulticaster;
    private QuestionsListenerRouter questionsMulticaster;
    private AgentListenerRouter agentMulticaster;
    /**
     * May be null, in which case onServiceManagerEvent drops the event.
     */
    private NdLocalServiceManagerEventDispatcher managerEventDispatcher;
    private NdServer server; // the server associated with this service
    /**
     * Set once getServiceSessionDebugFilter has consulted the configuration, and cleared by
     * resetService so that the filter is resolved again after a reset.
     */
    private boolean debugFilterResolved;
    private NdServiceSessionDebugFilter serviceSessionDebugFilter;
    /**
     * Remote debugger connection, set and cleared only under the service lock together with
     * namingContext, from which it was built.
     */
    private NdRemoteRuleAgentDebugSessionFactoryClient debugSessionClient;
    private NdNamingContext namingContext;
    private boolean sessionFlag;

    private long invocationsCount; // number of service invocations
    // that are being processed at the moment
    private long totalInvocations; // total number of service invocations
    /**
     * Moves from INACTIVE to INITIALIZING to ACTIVE in initializeService, to SHUTTING_DOWN in
     * stopService or abortService, and back to INACTIVE in shutdownService.
     */
    private int serviceState = STATE_INACTIVE;  // state of the service

    /**
     * Filled by registerLifecycleObject; stopAllStoppables takes a snapshot and nulls the vector
     * so the objects are stopped outside the service lock.
     */
    private Vector stoppables; // Objects implementing NdRunnableStoppable
    private Vector connectables; // Objects implementing NdConnectableAdapter
    private Vector exportables; // Exportables used by the service
    private Vector pendingAdapters;
    private Vector sessionListeners; // listeners to sessions

    /**
     * Maps each managed print listener to the array of client context keys it was attached under;
     * a null array stands for the single null key, and the same keys are used to detach it.
     */
    private NdHashMap printListenerSessions; // only needed to clean up listeners on abort
    private NdHashMap userDefinedEventListenerSessions; // same as the print listener sessions
    private NdHashMap agentListenerSessions; // same as print listeners sessions
    private NdHashMap questionsListenerSessions; // same as print listeners sessions

    /**
     * Read from the configuration at initialization; it bounds the wait for a free agent in
     * getFirstFreeAgent and is quoted in the timeout exception when no agent arrives.
     */
    private long sessionTimeout;
    /**
     * Deployment class loading context. It is set only when the configuration enables deployment
     * class loading, and while it is null applyClassLoadingContext takes the context from each
     * client instead.
     */
    private NdClassLoadingContext classLoadingContext;
    /**
     * Private monitor used by resetService under INVOCATIONS_DURING_RESET_ALLOW, so that
     * concurrent resets exclude each other without taking the service lock.
     */
    private ResetLock resetLock;

    /**
     * Created in setServer when the configuration has a bean factory; logging monitors are
     * published to it when it exists, through a cast to NdDefaultServiceMgmtBean.
     */
    private NdServiceMgmtBean mgmtBean;
    /**
     * Records every logging monitor seen by registerLifecycleObject, published or not, so they can
     * be unpublished later.
     */
    private Vector loggingMonitors;

    /**
     * Session filter built from the rules performance configuration at initialization, or set
     * later through setServiceSessionPerformanceGatheringFilter.
     */
    private NdServiceSessionPerformanceGatheringFilter performanceGatheringFilter;
    /**
     * Non-null only while at least one performance category is enabled;
     * getScriptContextPerformanceTrackerConfig returns it only under a further enablement check.
     */
    private NdScriptContextPerformanceTrackerConfig scriptContextPerfConfig;
    private NdRulesServicePerformanceGatheringConfig rulesPerfGatheringConfig;
    /**
     * When present and enabled, it makes getScriptContextPerformanceTrackerConfig return the
     * tracker config without consulting the service configuration again.
     */
    private NdRuleServiceSessionPerformanceBeanManager perfBeanManager;

    static {
        // Runs once when the class loads, before any instance calls the ProbeSupport checks in
        // initializeService.
        ProbeException.initialize();
    }

    /*
     * constructor without configuration required everything extra may be registered later
     */

    protected NdLocalService(NdServiceId id, NdServerThreadGroup parent,
                             NdServiceThreadGroupsExceptionMulticasterFactory stgemf,
                             NdServiceRuntimeExceptionMulticasterFactory srtemf, NdExceptionListener listener,
                             NdLocalServiceManagerEventDispatcher msed) {
        serviceId = id;
        // The routers are built before the exception multicasters because the multicaster
        // factories below receive exceptionListenerMulticaster along with this service.
        questionsMulticaster = new QuestionsListenerRouter();
        printMulticaster = new ConsolePrintMulticaster();
        userDefinedEventMulticaster = new ConsoleUserDefinedEventMulticaster();
        exceptionListenerMulticaster = new ExceptionListenerRouter();
        agentMulticaster = new AgentListenerRouter();

        // Without a parent server thread group no service thread group is made, and null later
        // reaches the dispenser.
        if (parent != null) {
            serviceThreadGroup = new NdServiceThreadGroup(parent, id);
        } else {
            serviceThreadGroup = null;
        }

        // A multicaster that also implements NdRunnableStoppable runs its own thread, so it is
        // started here, before any exception can be routed to it.
        serviceExceptionMulticaster = stgemf
                .newServiceThreadGroupsExceptionMulticaster(this, exceptionListenerMulticaster);
        if (serviceExceptionMulticaster instanceof NdRunnableStoppable) {
            ((NdRunnableStoppable) serviceExceptionMulticaster).start();
        }
        // The runtime multicaster receives both the caller's listener and the exception router;
        // every notifyException call ends up here.
        runtimeExceptionMulticaster = srtemf.newServiceRuntimeExceptionMulticaster(this,
                listener, exceptionListenerMulticaster);
        if (runtimeExceptionMulticaster instanceof NdRunnableStoppable) {
            ((NdRunnableStoppable) runtimeExceptionMulticaster).start();
        }
        // Built only after runtimeExceptionMulticaster exists, because the handler keeps a
        // reference to it.
        runtimeExceptionHandler = new ServiceRuntimeExceptionHandler(serviceId, runtimeExceptionMulticaster);
        managerEventDispatcher = msed;
        // This constructor leaves the state at STATE_INACTIVE with no configuration, dispenser or
        // session manager, so initializeService must run before any session call is accepted.
        resetLock = new ResetLock();
    }

    /*
     * Constructor with configuration object
     */

    protected NdLocalService(NdServiceId id, NdServiceConfig cfg, NdServerThreadGroup parent,
                             NdExceptionListener listener, NdLocalServiceManagerEventDispatcher msed) {
        // The configuration supplies both multicaster factories to the base constructor;
        // initializeService then runs with the routers and exception handlers already in place.
        this(id, parent, cfg.getServiceThreadGroupsExceptionMulticasterFactory(),
                cfg.getServiceRuntimeExceptionMulticasterFactory(), listener, msed);
        initializeService(cfg);
    }

    /**
     * Builds every configured monitor kind and attaches it through the managed views, so each
     * monitor is also registered as a lifecycle object and taken down during disposal. A
     * RuntimeException from any kind except exception monitors is wrapped in an
     * NdServiceRuntimeException with the CreateServiceMonitorFailed message; that ends the method
     * and leaves monitors already added in place.
     */
    void addServiceMonitors(NdServer server, NdServiceConfig config) {
        try {
            NdServiceMonitorFactory[] facts = config.getServiceMonitorFactory();
            if (facts != null) {
                for (int i = 0; i < facts.length; i++) {
                    // Added as managed listeners, so each service monitor is also kept in
                    // serviceListeners and is started, exported or connected by
                    // registerLifecycleObject according to the interfaces it implements.
                    addListener(facts[i].newServiceMonitor(server, this), true);
                }
            }
        } catch (RuntimeException re) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "CreateServiceMonitorFailed", getServiceId()), re);
        }

        // Exception monitors sit outside any try block, so a factory failure here propagates
        // without being wrapped.
        NdServiceExceptionMonitorFactory[] facts = config
                .getServiceExceptionMonitorFactory();
        if (facts != null) {
            for (int i = 0; i < facts.length; i++) {
                addManagedNdExceptionListener(facts[i].newServiceExceptionMonitor(server,
                        this));
            }
        }
        // A new ManagedSessionManager view is made per call; it records each listener in
        // sessionListeners before adding it to the real session manager.
        NdMonitoredServiceSessionManager ssm = getManagedMonitoredServiceSessionManager();

        try {
            NdServiceSessionManagerMonitorFactory[] facts2 = config
                    .getServiceSessionManagerMonitorFactory();
            if (facts2 != null) {
                for (int i = 0; i < facts2.length; i++) {
                    ssm.addNdServiceSessionListener(facts2[i]
                            .newServiceSessionManagerMonitor(server, this));
                }
            }
        } catch (RuntimeException re) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "CreateServiceMonitorFailed", getServiceId()), re);
        }

        try {
            NdServiceSessionMonitorFactory[] facts3 = config
                    .getServiceSessionMonitorFactory();
            if (facts3 != null) {
                for (int i = 0; i < facts3.length; i++) {
                    NdServicePrintListener spl = facts3[i].newServiceSessionMonitor(
                            server, this);
                    // getClientContextId gives the keys this monitor is bound to. The managed view
                    // records them in printListenerSessions so that disposal detaches the monitor
                    // from exactly those keys; a null array binds it to the null key.
                    getManagedMonitoredServiceSession(facts3[i].getClientContextId())
                            .addNdServicePrintListener(spl);
                }
            }
        } catch (RuntimeException re) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "CreateServiceMonitorFailed", getServiceId()), re);
        }

        try {
            NdServiceUserDefinedEventMonitorFactory[] facts4 = config
                    .getServiceUserDefinedEventMonitorFactory();
            if (facts4 != null) {
                for (int i = 0; i < facts4.length; i++) {
                    NdServiceUserDefinedEventListener udel = facts4[i]
                            .newServiceUserDefinedEventMonitor(server, this);
                    // Same keying as the print monitors, recorded in
                    // userDefinedEventListenerSessions.
                    getManagedMonitoredServiceSession(
                            facts4[i].getClientContextId()).addNdServiceUserDefinedEventListener(udel);
                }
            }
        } catch (RuntimeException re) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "CreateServiceMonitorFailed", getServiceId()), re);
        }

        try {
            NdServiceAgentMonitorFactory[] facts5 = config
                    .getServiceAgentMonitorFactory();
            if (facts5 != null) {
                for (int i = 0; i < facts5.length; i++) {
                    NdServiceAgentListener sal = facts5[i].newServiceAgentMonitor(
                            server, this);
                    // Agent monitors are recorded in agentListenerSessions along with their key
                    // array before being attached to the agent router.
                    getManagedMonitoredServiceAgent(facts5[i].getClientContextId())
                            .addNdServiceAgentListener(sal);
                }
            }
        } catch (RuntimeException re) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "CreateServiceMonitorFailed", getServiceId()), re);
        }

        try {
            NdServiceQuestionsMonitorFactory[] facts6 = config
                    .getServiceQuestionsMonitorFactory();
            if (facts6 != null) {
                for (int i = 0; i < facts6.length; i++) {
                    NdServiceQuestionsListener sql = facts6[i]
                            .newServiceQuestionsMonitor(server, this);
                    // Questions monitors go through the managed interactive view, which records
                    // the keys in questionsListenerSessions.
                    getManagedIteractiveServiceSession(
                            facts6[i].getClientContextId())
                            .addNdServiceQuestionsListener(sql);
                }
            }
        } catch (RuntimeException re) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "CreateServiceMonitorFailed", getServiceId()), re);
        }
    }

    /**
     * Service supports play no listener role and are only registered as lifecycle objects, so each
     * is started, exported, connected or published according to the interfaces it implements. It
     * reads getConfig, so initializeService must already have run.
     */
    void addServiceSupports(NdServer server) {
        NdServiceSupportFactory[] facts = getConfig().getServiceSupportFactory();
        if (facts != null) {
            for (int i = 0; i < facts.length; i++) {
                registerLifecycleObject(facts[i].newServiceSupport(server, this));
            }
        }
    }

    /**
     * The management bean can only be created once the server is known, because createMgmtBean
     * requires the server's own management bean to exist.
     */
    void setServer(NdServer server) {
        this.server = server;
        createMgmtBean();
    }

    /**
     * Lazy creation and append both happen under the service lock, the same lock
     * removeAllServiceListeners holds while emptying the vector.
     */
    private void addServiceListenerInternal(NdServiceListener listener) {
        synchronized (this) {
            if (serviceListeners == null) {
                serviceListeners = new Vector();
            }
            serviceListeners.addElement(listener);
        }
    }

    private void removeServiceListenerInternal(NdServiceListener listener) {
        synchronized (this) {
            if (serviceListeners != null) {
                serviceListeners.removeElement(listener);
            }
        }
    }

    /**
     * Under the service lock each managed listener is removed from the broadcast list and the
     * vector is dropped. The lifecycle objects behind these listeners are not stopped here;
     * unexportAll, disconnectAll and stopAllStoppables do that after this in disposeResources.
     */
    private void removeAllServiceListeners() throws InterruptedException {
        NdServiceListener[] arr = null;
        synchronized (this) {
            if (serviceListeners != null) {
                arr = new NdServiceListener[serviceListeners.size()];
                serviceListeners.copyInto(arr);
                for (int i = 0; i < arr.length; i++) {
                    removeNdServiceListener(arr[i]);
                }
                serviceListeners = null;
            }
        }
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                removeListener(arr[i], false);
            }
        }
    }

    private void addSessionListener(NdServiceSessionListener listener) {
        synchronized (this) {
            if (sessionListeners == null) {
                sessionListeners = new Vector();
            }
            sessionListeners.addElement(listener);
        }
    }

    /**
     * Snapshot and clear under the service lock, then detach each listener from the session
     * manager outside it, so the session manager is never called while this method holds the
     * service monitor.
     */
    private void removeSessionListeners(NdMonitoredServiceSessionManager ssm) {
        NdServiceSessionListener[] arr = null;
        synchronized (this) {
            if (sessionListeners != null) {
                arr = new NdServiceSessionListener[sessionListeners.size()];
                sessionListeners.copyInto(arr);
                sessionListeners.removeAllElements();
                sessionListeners = null;
            }
        }
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                ssm.removeNdServiceSessionListener(arr[i]);
            }
        }

    }

    /**
     * Records the keys under which a managed print listener was attached, replacing any earlier
     * entry for the same listener; a null array stands for the single null key.
     */
    private void registerPrintListener(NdServicePrintListener spl,
                                       String[] sessionKeys) {
        synchronized (this) {
            if (printListenerSessions == null) {
                printListenerSessions = new NdHashMap();
            }
            printListenerSessions.put(spl, sessionKeys);
        }
    }

    /**
     * Used at disposal. The map is cloned and emptied under the lock, then each listener is
     * detached outside the lock from every recorded key, or from the null key when its array is
     * null. Example: a listener recorded with keys A and B costs two removal calls, one per key.
     */
    private void removePrintListeners() {
        NdHashMap copy = null;
        synchronized (this) {
            if (printListenerSessions != null) {
                copy = (NdHashMap) printListenerSessions.clone();
                Enumeration keys = printListenerSessions.keys();
                while (keys.hasMoreElements()) {
                    printListenerSessions.remove(keys.nextElement());
                }
                printListenerSessions = null;
            }
        }
        if (copy != null) {
            Enumeration keys = copy.keys();
            while (keys.hasMoreElements()) {
                NdServicePrintListener spl = (NdServicePrintListener) keys
                        .nextElement();
                String[] sessionKeys = (String[]) copy.get(spl);
                if (sessionKeys != null) {
                    for (int i = 0; i < sessionKeys.length; i++) {
                        getMonitoredServiceSession(sessionKeys[i])
                                .removeNdServicePrintListener(spl);
                    }
                } else {
                    getMonitoredServiceSession((String) null)
                            .removeNdServicePrintListener(spl);
                }
            }
        }
    }

    /**
     * The map entry is removed under the lock and the routers are updated outside it. A listener
     * with no entry, like one registered with a null array, is detached from the null key only.
     */
    private void unregisterPrintListener(NdServicePrintListener spl) {
        String[] sessionKeys = null;
        synchronized (this) {
            if (printListenerSessions != null) {
                sessionKeys = (String[]) printListenerSessions.remove(spl);
            }
        }
        if (sessionKeys != null) {
            for (int i = 0; i < sessionKeys.length; i++) {
                getMonitoredServiceSession(sessionKeys[i])
                        .removeNdServicePrintListener(spl);
            }
        } else {
            getMonitoredServiceSession((String) null)
                    .removeNdServicePrintListener(spl);
        }
    }

    /**
     * Same bookkeeping as registerPrintListener, for user-defined event listeners.
     */
    private void registerUserDefinedEventListener(
            NdServiceUserDefinedEventListener sudel, String[] sessionKeys) {
        synchronized (this) {
            if (userDefinedEventListenerSessions == null) {
                userDefinedEventListenerSessions = new NdHashMap();
            }
            userDefinedEventListenerSessions.put(sudel, sessionKeys);
        }
    }

    /**
     * Same snapshot-then-detach sequence as removePrintListeners, applied to user-defined event
     * listeners.
     */
    private void removeUserDefinedEventListeners() {
        NdHashMap copy = null;
        synchronized (this) {
            if (userDefinedEventListenerSessions != null) {
                copy = (NdHashMap) userDefinedEventListenerSessions
                        .clone();
                Enumeration keys = userDefinedEventListenerSessions.keys();
                while (keys.hasMoreElements()) {
                    userDefinedEventListenerSessions.remove(keys.nextElement());
                }
                userDefinedEventListenerSessions = null;
            }
        }
        if (copy != null) {
            Enumeration keys = copy.keys();
            while (keys.hasMoreElements()) {
                NdServiceUserDefinedEventListener sudel = (NdServiceUserDefinedEventListener) keys
                        .nextElement();
                String[] sessionKeys = (String[]) copy.get(sudel);
                if (sessionKeys != null) {
                    for (int i = 0; i < sessionKeys.length; i++) {
                        getMonitoredServiceSession(sessionKeys[i])
                                .removeNdServiceUserDefinedEventListener(sudel);
                    }
                } else {
                    getMonitoredServiceSession((String) null)
                            .removeNdServiceUserDefinedEventListener(sudel);
                }
            }
        }
    }

    /**
     * Detaches from each recorded key, or from the null key when the listener has no entry or was
     * registered with a null array.
     */
    private void unregisterUserDefinedEventListener(
            NdServiceUserDefinedEventListener sudel) {
        String[] sessionKeys = null;
        synchronized (this) {
            if (userDefinedEventListenerSessions != null) {
                sessionKeys = (String[]) userDefinedEventListenerSessions
                        .remove(sudel);
            }
        }
        if (sessionKeys != null) {
            for (int i = 0; i < sessionKeys.length; i++) {
                getMonitoredServiceSession(sessionKeys[i])
                        .removeNdServiceUserDefinedEventListener(sudel);
            }
        } else {
            getMonitoredServiceSession((String) null)
                    .removeNdServiceUserDefinedEventListener(sudel);
        }
    }

    /**
     * Records the key array for a managed agent listener; a null array means the null key.
     */
    private void registerAgentListener(NdServiceAgentListener sal,
                                       String[] sessionKeys) {
        synchronized (this) {
            if (agentListenerSessions == null) {
                agentListenerSessions = new NdHashMap();
            }
            agentListenerSessions.put(sal, sessionKeys);
        }
    }

    /**
     * Empties agentListenerSessions under the lock, then removes each listener through the managed
     * agent view for a null key array.
     */
    private void removeAgentListeners() {
        NdHashMap copy = null;
        synchronized (this) {
            if (agentListenerSessions != null) {
                copy = (NdHashMap) agentListenerSessions.clone();
                Enumeration keys = agentListenerSessions.keys();
                while (keys.hasMoreElements()) {
                    agentListenerSessions.remove(keys.nextElement());
                }
                agentListenerSessions = null;
            }
        }
        if (copy != null) {
            Enumeration keys = copy.keys();
            while (keys.hasMoreElements()) {
                NdServiceAgentListener sal = (NdServiceAgentListener) keys
                        .nextElement();
                getManagedMonitoredServiceAgent((String[]) null)
                        .removeNdServiceAgentListener(sal);
            }
        }
    }

    /**
     * Looks up the recorded keys under the lock, then detaches the agent listener from each key's
     * router entry, or from the null key.
     */
    private void unregisterAgentListener(NdServiceAgentListener sal) {
        String[] sessionKeys = null;
        synchronized (this) {
            if (agentListenerSessions != null) {
                sessionKeys = (String[]) agentListenerSessions.remove(sal);
            }
        }
        if (sessionKeys != null) {
            for (int i = 0; i < sessionKeys.length; i++) {
                getMonitoredServiceAgent(sessionKeys[i])
                        .removeNdServiceAgentListener(sal);
            }
        } else {
            getMonitoredServiceAgent((String) null)
                    .removeNdServiceAgentListener(sal);
        }
    }

    /**
     * Records the key array for a managed questions listener so that removal can find the same
     * keys.
     */
    private void registerQuestionsListener(NdServiceQuestionsListener sql,
                                           String[] sessionKeys) {
        synchronized (this) {
            if (questionsListenerSessions == null) {
                questionsListenerSessions = new NdHashMap();
            }
            questionsListenerSessions.put(sql, sessionKeys);
        }
    }

    /**
     * Questions listeners are detached through the string-keyed interactive view for each recorded
     * key, or for the null key.
     */
    private void unregisterQuestionsListener(NdServiceQuestionsListener sql) {
        String[] sessionKeys = null;
        synchronized (this) {
            if (questionsListenerSessions != null) {
                sessionKeys = (String[]) questionsListenerSessions.remove(sql);
            }
        }
        if (sessionKeys != null) {
            for (int i = 0; i < sessionKeys.length; i++) {
                getInteractiveServiceSession(sessionKeys[i])
                        .removeNdServiceQuestionsListener(sql);
            }
        } else {
            getInteractiveServiceSession((String) null)
                    .removeNdServiceQuestionsListener(sql);
        }
    }

    /**
     * An object may implement several of these interfaces, so the checks are independent rather
     * than exclusive. Each role is recorded before it is started, exported or connected, so
     * disposal still undoes it if that step throws.
     */
    private void registerLifecycleObject(Object obj) {
        if (obj instanceof NdRunnableStoppable) {
            addStoppable((NdRunnableStoppable) obj);
            ((NdRunnableStoppable) obj).start();
        }
        if (obj instanceof NdExportableAdapter) {
            addExportable((NdExportableAdapter) obj);
            ((NdExportableAdapter) obj).export();
        }
        if (obj instanceof NdConnectableAdapter) {
            addConnectable((NdConnectableAdapter) obj);
            ((NdConnectableAdapter) obj).connect();
        }
        if (obj instanceof NdLoggingMonitor) {
            publishLoggingMonitor2((NdLoggingMonitor) obj);
        }
    }

    /**
     * The remove helpers act only on an object actually found in their vector, so roles that were
     * never registered are skipped; logging monitors are unpublished from the bean whenever one
     * exists.
     */
    private void unregisterLifecycleObject(Object obj) throws InterruptedException {
        if (obj instanceof NdRunnableStoppable) {
            removeStoppable(obj);
        }
        if (obj instanceof NdExportableAdapter) {
            removeExportable(obj);
        }
        if (obj instanceof NdConnectableAdapter) {
            removeConnectable(obj);
        }
        if (obj instanceof NdLoggingMonitor) {
            unpublishLoggingMonitor2((NdLoggingMonitor) obj);
        }
    }

    /**
     * Publishes to the management bean when one exists and always records the monitor; a monitor
     * registered before setServer creates the bean is therefore only recorded, not published.
     */
    private void publishLoggingMonitor2(NdLoggingMonitor monitor) {
        if (mgmtBean != null) {
            ((NdDefaultServiceMgmtBean) mgmtBean).publishLoggingMonitor(
                    monitor, this);
        }
        if (loggingMonitors == null) {
            loggingMonitors = new Vector();
        }
        loggingMonitors.addElement(monitor);
    }

    private void unpublishLoggingMonitor2(NdLoggingMonitor monitor) {
        if (loggingMonitors != null) {
            loggingMonitors.removeElement(monitor);
        }
        if (mgmtBean != null) {
            ((NdDefaultServiceMgmtBean) mgmtBean)
                    .unpublishLoggingMonitor(monitor);
        }
    }

    private void removeQuestionsListeners() {
        NdHashMap copy = null;
        synchronized (this) {
            if (questionsListenerSessions != null) {
                copy = (NdHashMap) questionsListenerSessions.clone();
                Enumeration keys = questionsListenerSessions.keys();
                while (keys.hasMoreElements()) {
                    questionsListenerSessions.remove(keys.nextElement());
                }
                questionsListenerSessions = null;
            }
        }
        if (copy != null) {
            Enumeration keys = copy.keys();
            while (keys.hasMoreElements()) {
                NdServiceQuestionsListener sql = (NdServiceQuestionsListener) keys
                        .nextElement();
                String[] sessionKeys = (String[]) copy.get(sql);
                if (sessionKeys != null) {
                    for (int i = 0; i < sessionKeys.length; i++) {
                        getInteractiveServiceSession(sessionKeys[i])
                                .removeNdServiceQuestionsListener(sql);
                    }
                } else {
                    getInteractiveServiceSession((String) null)
                            .removeNdServiceQuestionsListener(sql);
                }
            }
        }
    }

    private synchronized void addStoppable(NdRunnableStoppable stoppable) {
        if (stoppables == null) {
            stoppables = new Vector();
        }
        stoppables.addElement(stoppable);
    }

    /**
     * Whether the object was registered is decided under the lock, but stopRunning is called
     * outside it, so a stoppable that waits for its thread does not hold the service monitor
     * meanwhile.
     */
    private void removeStoppable(Object obj) throws InterruptedException {
        boolean removed = false;
        synchronized (this) {
            if (stoppables != null) {
                removed = stoppables.removeElement(obj);
            }
        }
        if (removed) {
            ((NdRunnableStoppable) obj).stopRunning();
        }
    }

    /**
     * abort selects abortRunning over stopRunning for every stoppable. A missing vector yields a
     * zero-length array and no calls, and nulling the vector means later registrations start a
     * fresh one.
     */
    private void stopAllStoppables(boolean abort) throws InterruptedException {
        NdRunnableStoppable[] the_stoppables = null;
        synchronized (this) {
            the_stoppables = new NdRunnableStoppable[(stoppables != null) ? stoppables
                    .size()
                    : 0];
            if (stoppables != null) {
                stoppables.copyInto(the_stoppables);
                stoppables = null;
            }
        }
        for (int i = 0; i < the_stoppables.length; i++) {
            if (abort) {
                the_stoppables[i].abortRunning();
            } else {
                the_stoppables[i].stopRunning();
            }
        }
    }

    private synchronized void addConnectable(NdConnectableAdapter connectable) {
        if (connectables == null) {
            connectables = new Vector();
        }
        connectables.addElement(connectable);
    }

    /**
     * Same snapshot-and-clear sequence as stopAllStoppables; disconnect runs outside the lock for
     * each connectable in registration order.
     */
    private void disconnectAll() throws InterruptedException {
        NdConnectableAdapter[] the_connectables = null;
        synchronized (this) {
            the_connectables = new NdConnectableAdapter[(connectables != null) ? connectables
                    .size()
                    : 0];
            if (connectables != null) {
                connectables.copyInto(the_connectables);
                connectables = null;
            }
        }
        for (int i = 0; i < the_connectables.length; i++) {
            the_connectables[i].disconnect();
        }
    }

    /**
     * disconnect is called only when the object was actually registered, and outside the service
     * lock.
     */
    private void removeConnectable(Object obj) throws InterruptedException {
        boolean removed = false;
        synchronized (this) {
            if (connectables != null) {
                removed = connectables.removeElement(obj);
            }
        }
        if (removed) {
            ((NdConnectableAdapter) obj).disconnect();
        }
    }

    private synchronized void addExportable(NdExportableAdapter exportable) {
        if (exportables == null) {
            exportables = new Vector();
        }
        exportables.addElement(exportable);
    }

    /**
     * unexport is called only for an object found in the vector, and outside the lock.
     */
    private void removeExportable(Object obj) throws InterruptedException {
        boolean removed = false;
        synchronized (this) {
            if (exportables != null) {
                removed = exportables.removeElement(obj);
            }
        }
        if (removed) {
            ((NdExportableAdapter) obj).unexport();
        }
    }

    /**
     * Snapshots and clears exportables under the lock, then unexports each one outside it.
     */
    private void unexportAll() throws InterruptedException {
        NdExportableAdapter[] the_exportables = null;
        synchronized (this) {
            the_exportables = new NdExportableAdapter[(exportables != null) ? exportables
                    .size()
                    : 0];
            if (exportables != null) {
                exportables.copyInto(the_exportables);
                exportables = null;
            }
        }
        for (int i = 0; i < the_exportables.length; i++) {
            the_exportables[i].unexport();
        }
    }

    /**
     * The vector is snapshotted and cleared even when there is no bean; only with a bean are the
     * snapshot's monitors unpublished.
     */
    private void unpublishAllLoggingMonitors() {
        NdLoggingMonitor[] the_loggingMonitors = null;
        synchronized (this) {
            the_loggingMonitors = new NdLoggingMonitor[(loggingMonitors != null) ? loggingMonitors
                    .size()
                    : 0];
            if (loggingMonitors != null) {
                loggingMonitors.copyInto(the_loggingMonitors);
                loggingMonitors = null;
            }
        }
        if (mgmtBean != null) {
            for (int i = 0; i < the_loggingMonitors.length; i++) {
                ((NdDefaultServiceMgmtBean) mgmtBean)
                        .unpublishLoggingMonitor(the_loggingMonitors[i]);
            }
        }
    }

    /**
     * The management bean goes first, then the four listener maps, the session listeners and the
     * managed service listeners, and only then are exportables, connectables and stoppables shut
     * down. abort is passed through to choose abortRunning over stopRunning.
     */
    private void disposeResources(boolean abort) throws InterruptedException, IOException {
        disposeMgmtBean();
        removeQuestionsListeners();
        removeAgentListeners();
        removePrintListeners();
        removeUserDefinedEventListeners();
        // Session listeners can only be detached when the session manager supports monitoring,
        // which the cast below relies on.
        if (getServiceSessionManager() instanceof NdMonitoredServiceSessionManager) {
            removeSessionListeners((NdMonitoredServiceSessionManager) getServiceSessionManager());
        }
        removeAllServiceListeners();
        unexportAll();
        disconnectAll();
        stopAllStoppables(abort);
    }

    /**
     * Return service identifier
     *
     * @return NdServiceId
     */
    public NdServiceId getServiceId() {
        return serviceId;
    }

    /**
     * resetService can replace the dispenser, so a reference obtained here may no longer be the
     * current one after a reset.
     */
    public NdLocalServiceAgentDispenser getDispenser() {
        return dispenser;
    }

    public NdServiceThreadGroup getServiceThreadGroup() {
        return serviceThreadGroup;
    }

    /**
     * Factory method to create a session manager to be used by this service.
     * <p/>
     * Default implementation will return instance of NdLocalServiceSessionManager class
     *
     * @return NdServiceSessionManager
     */
    protected NdServiceSessionManager createServiceSessionManager() {
        // Called from initializeService before the config field is assigned, so an override must
        // not read getConfig.
        return new NdLocalServiceSessionManager(this);
    }

    /**
     * Factory method to create the agent dispenser.
     *
     * @param config service configuration object
     * @return NdLocalServiceAgentDispenser
     */
    protected NdLocalServiceAgentDispenser createDispenser(NdServiceConfig config) {
        // Called after the config field is assigned. This service is passed both as the owning
        // service and as the event dispatcher, along with the runtime exception handler built in
        // the constructor.
        return new NdLocalServiceAgentDispenser(this, config, this.getServiceId(),
                getServiceThreadGroup(), this, getRuntimeExceptionHandler());
    }

    /**
     * Create service execution context
     * <p/>
     * Default implementation creates NdLocalServiceExecContext class using the same service and
     * client context as provided
     *
     * @param clientContext service client context
     * @return service execution context that is used to encapsulate agent and client context objects
     */
    protected NdServiceExecContext createServiceExecutionContext(NdServiceClientContext clientContext) {
        return new NdLocalServiceExecContext(this, clientContext);
    }

    /**
     * Terminate agent session context that completed normally.
     * <p/>
     *
     * @param execContext service context object that have completed session
     */
    private void terminateSessionContext(NdServiceExecContext execContext) {
        // The finally ends the client context session even when the agent's terminate handler
        // throws; that exception still reaches terminateServiceSessionImpl, which then aborts the
        // session.
        try {
            postTerminateSessionEvent(execContext, execContext.getServiceAgent());
        } finally {
            endClientContextSession(execContext);
        }
    }

    /**
     * Terminate the session inside client context
     * @param execContext
     */
    private void endClientContextSession(NdServiceExecContext execContext) {
       execContext.getServiceClientContext().terminateSession(execContext);
    }

    /**
     * Abort agent session when failure to complete normally happened
     * <p/>
     *
     * @param execContext service execution context for which session failed to complete
     */
    private void abortSessionContext(NdServiceExecContext execContext) {
        // Remember if we catch any exception during abort agent so that
        // it is rethrown after the client context session has been aborted.
        RuntimeException re = null;
        // A context without an agent gets no abort event, but its client context session is
        // aborted either way. If abortClientContextSession throws, that exception replaces any
        // saved one.
        try {
            NdServiceAgent agent = execContext.getServiceAgent();
            if (agent != null) {
                try{
                    postAbortSessionEvent(execContext, agent);
                }catch(RuntimeException r){
                    re = r;
                }
            }
        } finally {
            abortClientContextSession(execContext);
            if(re!= null)
                throw re;
        }
    }

    /**
     * Ends a session inside the client context after abort.
     *
     * @param execContext
     */
    private void abortClientContextSession(NdServiceExecContext execContext){
         execContext.getServiceClientContext().abortSession(execContext);
    }

    private void clearPendingQuestions(NdServiceExecContext execContext) {
        // Mark that no questions are pending any more and clear the client's list
        // of pending questions, if it keeps one.
        execContext.setPendingQuestions(false);
        NdServicePendingQuestionsList qlist = execContext.getServiceClientContext().getPendingQuestionsList(execContext);
        if (qlist != null) {
            qlist.clear();
        }
    }

    /**
     * A null answer array or a context without an agent makes this a no-op.
     */
    private void processAnswers(NdServiceExecContext execContext, NdServiceQuestion[] questions) {
        if (questions != null) {
            NdServiceAgent agent = execContext.getServiceAgent();
            if (agent != null) {
                agent.processAnswers(execContext, questions);
            }
        }
    }

    /**
     * Answers come from one of two sources: the answered events in the client's pending questions
     * list, or, when the list has none, a synchronous call to the client's questions listener,
     * which fills in an unanswered-questions event. With neither answers nor a listener nothing
     * happens and the pending flag stays set.
     */
    public void extractAnswers(NdServiceExecContext execContext) {

        NdServiceClientContext clientContext = execContext.getServiceClientContext();
        NdServiceQuestionsEvent[] answers = null;
        NdServicePendingQuestionsList qlist = clientContext.getPendingQuestionsList(execContext);
        if (qlist != null) {
            answers = qlist.getAnsweredQuestions();
        }

        if (answers == null) {
            // No answered questions list; ask the client's questions listener, if any,
            // to answer the unanswered questions
            NdServiceQuestionsListener qlistener = clientContext.getServiceQuestionsListener(execContext);
            if (qlistener != null) {
                NdServiceUnansweredQuestionsEvent event = new NdServiceUnansweredQuestionsEvent(this.getServiceId(),
                        execContext.getServiceSessionId(), (execContext.getServiceClientContext()).getClientContextId());
                qlistener.onServiceUnansweredQuestionsEvent(event);
                // The listener fills in the answers in the event
                NdServiceQuestion[] session_answers = event.getAnsweredQuestions();
                // After we extracted answers we can clear pending questions
                clearPendingQuestions(execContext);
                // Lets go and process answers to these questions as well
                processAnswers(execContext, session_answers);
            }
        } else {
            // answers are available from the pending questions list
            clearPendingQuestions(execContext);
            // Each answered event carries its own question array. Example: two events holding
            // three and one questions lead to two processAnswers calls, with arrays of length
            // three and one.
            int answers_length = answers.length;
            for (int i = 0; i < answers_length; i++) {
                processAnswers(execContext, answers[i].getQuestions());
            }
        }
    }

    /**
     * A null client context skips the start notification. invokeServiceSessionImpl calls
     * prepareAgent, runAgent and analyzeAgent in that order.
     */
    public void prepareAgent(NdServiceExecContext execContext) {
        NdServiceClientContext clientContext = execContext.getServiceClientContext();
        if (clientContext != null) {
            clientContext.startExecution(execContext);
        }
    }

    public void runAgent(NdServiceExecContext execContext) {
        execContext.runAgent();
    }

    /**
     * Mirrors prepareAgent: the client context is told that execution ended, unless it is null.
     */
    public void analyzeAgent(NdServiceExecContext execContext) {
        NdServiceClientContext clientContext = execContext.getServiceClientContext();
        if (clientContext != null) {
            clientContext.endExecution(execContext);
        }
    }

    /**
     * Returns null for an unknown id; the session methods turn that into an
     * IncorrectSessionIdentifier exception.
     */
    public NdServiceExecContext getExecContext(NdServiceSessionId sessionId) {
        return sessionManager.getExecContext(sessionId);
    }

    /**
     * Unlike getExecContext, an unknown id throws here; terminate and abort call it only to
     * validate the id.
     */
    public NdServiceAgent getAgent(NdServiceSessionId sessionId) {
        NdServiceExecContext ctx = getExecContext(sessionId);
        if (ctx == null) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne(
                    "IncorrectSessionIdentifier", sessionId.getIdentifierString()));
        } else {
            return ctx.getServiceAgent();
        }
    }

    /**
     * Undoes a partly built session: marks it ended, releases it and returns the agent to the
     * dispenser that issued it, falling back to the current dispenser when the agent reports none.
     * The count is decremented even when sessionId is null, because prepareInvocation already
     * counted the attempt.
     */
    private void releaseFailedSession(NdServiceSessionId sessionId, NdServiceAgent agent) {
        if (sessionId != null) {
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());
            sessionManager.releaseSession(sessionId);
            if (agent != null) {
                if (agent.getServiceAgentDispenser() != null) {
                    agent.getServiceAgentDispenser().setFreeAgent(agent);
                } else {
                    dispenser.setFreeAgent(agent);
                }
            }
        }
        decrementInvocationsCount();
    }

    /**
     * Acts only with deployment class loading enabled and no deployment context set. The client's
     * context, or a new one built from the current thread and this class's loader and stored back
     * on the client, becomes the dispenser's context. It runs before prepareInvocation takes the
     * service lock.
     */
    void applyClassLoadingContext(NdServiceClientContext context) {
        if (config.getUseDeploymentClassLoadingContext()
                && (classLoadingContext == null)) { // no deployment class loading context was provided for us

            NdClassLoadingContext clientClassLoadingContext = context.getClassLoadingContext();
            if (clientClassLoadingContext == null) {
                // no client supplied cl ctx - so build one using the servers cl ctx
                clientClassLoadingContext = new NdDefaultClassLoadingContext(Thread.currentThread(), getClass()
                        .getClassLoader());
                context.setClassLoadingContext(clientClassLoadingContext);
            }
            dispenser.setClassLoadingContext(clientClassLoadingContext);
        }
    }

    /**
     * Only CLASS_LOADING_CONTEXT_UPDATE_POLICY_THROW_EXCEPTION and
     * CLASS_LOADING_CONTEXT_UPDATE_POLICY_NONE are accepted when deployment class loading is on.
     * Under THROW_EXCEPTION a context supplied by the client must equal the agent's, and a client
     * with no context passes. Under NONE nothing is checked. Both branches of THROW_EXCEPTION
     * break, so there is no fall-through into the NONE case.
     */
    void checkClassLoadingContextPolicy(NdServiceExecContext execContext, NdServiceAgent serviceAgent)
            throws NdServiceException {
        if (config.getUseDeploymentClassLoadingContext()) {
            switch (config.getClassLoadingContextUpdatePolicy()) {
                case NdServiceConfig.CLASS_LOADING_CONTEXT_UPDATE_POLICY_THROW_EXCEPTION:
                    NdClassLoadingContext clientClassLoadingContext = execContext.getServiceClientContext()
                            .getClassLoadingContext();
                    if (clientClassLoadingContext != null) {
                        // we only check if the client supplied the CL Context - if we created it ourselves
                        // it must be the same as the deployment CL context
                        if (NdBaseObject.areEqual(serviceAgent.getClassLoadingContext(), clientClassLoadingContext)) {
                            break;
                        } else {
                            throw new NdServiceException(getServiceId(), NdStrings
                                    .lookup("InvalidClassLoadingContext"));
                        }
                    } else {
                        break;
                    }

                case NdServiceConfig.CLASS_LOADING_CONTEXT_UPDATE_POLICY_NONE:
                    break;

                default:
                    throw new NdServiceException(getServiceId(), NdStrings.formatOne(
                            "InvalidClassLoadingContextUpdatePolicy", Integer.toString(config
                            .getClassLoadingContextUpdatePolicy())));

            } // switch
        } // useDeploymentClassLoadingContext
    }

    /**
     * Common processing operations performed to prepare service for invocation.
     * <p/>
     * This method will reset the service if necessary and checks that the service is active.
     *
     * @param context service client context that determine the context in which service operation
     *                executed
     * @throws NdServiceException
     */
    void prepareInvocation(NdServiceClientContext context) throws NdServiceException {
        // Applied outside the service lock; only the reset check, the state check and the counter
        // increment below happen as one step.
        applyClassLoadingContext(context);

        // Holding the service lock means a reset triggered by this invocation completes before the
        // state is checked, whichever reset policy is configured.
        synchronized (this) {
            // first, check if service must be reset before next invocation
            if (shouldBeReset()) {
                resetService();
            }
            // make sure service is active for this operation
            int state = getServiceState();
            if (state != STATE_ACTIVE) {
                throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                        "createServiceSession", new Integer(state)));
            }
            // Incremented only after the state check passes, so a rejected call needs no matching
            // decrement.
            incrementInvocationsCount();
        } // synchronized
    }

    /**
     * prepareInvocation counts the invocation first, and every failure after it releases the
     * session and decrements once: inline for a missing or corrupted agent, otherwise through
     * releaseFailedSession.
     */
    private NdServiceExecContext createExecContext(NdServiceClientContext clientContext) throws NdServiceException {
        prepareInvocation(clientContext);
        NdServiceExecContext execContext = null;
        NdServiceSessionId sessionId = null;
        NdServiceAgent agent = null;
        try {
            execContext = createServiceExecutionContext(clientContext);
            sessionId = sessionManager.createSession(execContext, System.currentTimeMillis());
            // Marked end-pending straight away; createServiceSessionImpl or loadServiceSessionImpl
            // mark it start-pending once the session is set up.
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());

            execContext.setSessionId(sessionId);
            // Retry getting an agent only when the wait was aborted by a channel reset
            boolean retry = true;
            // The wait for a free agent is repeated only when it was interrupted by a reset abort
            // for take (ABORT_TYPE_RESET, ABORTED_FOR_TAKE). Any other abort leaves agent null,
            // and the caller gets a timeout exception naming sessionTimeout.
            while (retry) {
                try {
                    agent = dispenser.getFirstFreeAgent(sessionTimeout);
                    retry = false;
                } catch (NdAsynchronousChannelAbortException acae) {
                    if (acae.getAbortType() == NdLocalServiceAgentDispenser.ABORT_TYPE_RESET) {
                        if (acae.getAbortTypeId() == NdAsynchronousChannelAbortException.ABORTED_FOR_TAKE) {
                            // let's go one more time
                            continue;
                        } else {
                            retry = false;
                        }
                    } else {
                        retry = false;
                    }
                }
            }

            // Null covers both a wait that produced no agent and an abort other than a reset take;
            // a corrupted agent carries the cause of its failure.
            if ((agent == null) || (agent instanceof NdCorruptedServiceAgent)) {
                synchronized (this) {
                    if (sessionId != null) {
                        sessionManager.releaseSession(sessionId);
                    }
                }
                // Decremented directly rather than through releaseFailedSession, because the
                // session was released just above and a null agent has nothing to give back.
                decrementInvocationsCount();
                if (agent != null && agent instanceof NdCorruptedServiceAgent) {
                    // Since no one else will use this instance, we must release it here
                    // before we'll throw the exception with the reason for failure
                    dispenser.setFreeAgent(agent);
                    // The cause reported is the corruption exception's source throwable, or the
                    // corruption exception itself when it has none.
                    NdServerException ex = ((NdCorruptedServiceAgent) agent).getCorruptionException();
                    Throwable sourceEx = ex.getSourceThrowable();
                    if (sourceEx == null)
                        sourceEx = ex;

                    throw new NdServiceException(getServiceId(), sourceEx);
                } else {
                    // The timeout exception carries sessionTimeout both as a value and in its
                    // message, and names createServiceSession as the operation even when called
                    // from loadServiceSession.
                    throw new NdServiceTimeoutException(getServiceId(), sessionTimeout, NdStrings.formatTwo(
                            "FailedToAssignAgent", Long.toString(sessionTimeout), "createServiceSession"));
                }
            }
            try {
                // The policy check sees the agent before it is attached to the context; on failure
                // the agent is freed, the count decremented and the checked exception rethrown
                // unchanged.
                checkClassLoadingContextPolicy(execContext, agent);
            } catch (NdServiceException nse) {
                releaseFailedSession(sessionId, agent);
                throw nse;
            }
            execContext.setServiceAgent(agent);
            return execContext;
        } catch (RuntimeException re) {
            // Any RuntimeException, including one raised before an agent exists, releases what was
            // acquired; releaseFailedSession accepts a null session id and a null agent.
            releaseFailedSession(sessionId, agent);
            throw new NdServiceException(getServiceId(), re);
        }
    }

    public void setSessionActivated(NdServiceSessionId sessionId, boolean activated) {
        sessionManager.setPropertyValue(sessionId, sessionActivatedProperty, new Boolean(activated));
    }

    /**
     * A session with no stored flag counts as not activated, so this returns false for it.
     */
    public boolean isSessionActivated(NdServiceSessionId sessionId) {
        Boolean isActivated = (Boolean) sessionManager.getPropertyValue(sessionId, sessionActivatedProperty);
        boolean value = false;
        if (isActivated != null) {
            value = isActivated.booleanValue();
        }
        return value;
    }

    /**
     * Initializes the agent session of a newly created service session.
     * <p/>
     * Normally the session is initialized and started; when the agent provides an initial
     * session state the session is activated instead.
     */
    private void initializeSessionState(NdServiceExecContext execContext) {
        NdServiceAgent agent = execContext.getServiceAgent();
        agent.initializeAgentSession(execContext);
        // Unless the application provides an initial state object we will create
        // a new session
        boolean deferActivation = false;
        if (agent instanceof NdPersistableServiceAgent) {
            NdServiceSessionInitialStateProvider sisProvider = ((NdPersistableServiceAgent) agent)
                    .getServiceSessionInitialStateProvider();
            // Both a provider and a non-null initial state are needed to take the activation path.
            // Example: a persistable agent whose provider returns a null state still starts a new
            // session.
            if ((sisProvider != null) && (sisProvider.getSessionInitialState() != null)) {
                deferActivation = true;
            }
        }
        if (!deferActivation) {
            execContext.getServiceClientContext().initializeSession(execContext);
            postStartSessionEvent(execContext, agent);
            setSessionActivated(execContext.getServiceSessionId(), true);
        } else {
            // The activation path posts an activate event instead of a start event and skips the
            // client's initializeSession call.
            activateSessionContext(execContext);
        }
    }

    /**
     * Allocates and activates a session with the specified service client context.
     *
     * @param ctx       ctx a NdServiceClientContext used to create the NdServiceSession
     * @return the newly created NdServiceSessionId corresponding to the new session
     * @throws NdServiceException
     * @see NdServiceClientContext
     */
    protected NdServiceSessionId createServiceSessionImpl(NdServiceClientContext ctx) throws NdServiceException {
        NdServiceExecContext execContext = createExecContext(ctx);
        NdServiceSessionId sessionId = execContext.getServiceSessionId();
        NdServiceAgent agent = execContext.getServiceAgent();

        // Only failures after the agent is attached are handled here; createExecContext has
        // already cleaned up its own failures.
        try {
            initializeSessionState(execContext);
            // Start-pending marks the session idle between calls, pairing with the end-pending set
            // in createExecContext.
            sessionManager.sessionStartPending(execContext.getServiceSessionId(), System.currentTimeMillis());
        } catch (RuntimeException re) {
            releaseFailedSession(sessionId, agent);
            throw new NdServiceException(getServiceId(), re);
        }
        return sessionId;
    }

    /**
     * Every public session method reports its failure through filterNotifyException before
     * rethrowing, so interrupted and reset-aborted failures reach the caller but not the exception
     * listeners; RuntimeExceptions are wrapped in NdServiceException.
     */
    public NdServiceSessionId createServiceSession(NdServiceClientContext ctx) throws NdServiceException {
        try {
            return createServiceSessionImpl(ctx);
        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;

        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;
        }
    }

    private NdPersistableServiceAgent getPersistableAgent(NdServiceExecContext execContext)
            throws NdServiceSessionException {
        NdServiceAgent agent = execContext.getServiceAgent();
        if (agent instanceof NdPersistableServiceAgent) {
            return (NdPersistableServiceAgent) agent;
        } else {
            throw new NdServiceSessionException(execContext, NdStrings.lookup("AgentMustBePersistable"));
        }
    }

    /**
     * Loads state from the client's input object into the agent and leaves the session passivated,
     * so activateServiceSession must follow before invokeServiceSession will accept it. A
     * non-persistable agent fails here, releasing the agent and decrementing the count.
     */
    protected NdServiceSessionId loadServiceSessionImpl(NdServiceClientContext ctx) throws NdServiceException {
        NdServiceExecContext execContext = createExecContext(ctx);
        NdServiceSessionId sessionId = execContext.getServiceSessionId();
        try {
            getPersistableAgent(execContext).loadAgentSession(execContext,
                    ctx.getSessionStateInputObject(execContext));
            setSessionActivated(execContext.getServiceSessionId(), false);
            sessionManager.sessionStartPending(execContext.getServiceSessionId(), System.currentTimeMillis());
        } catch (RuntimeException re) {
            releaseFailedSession(sessionId, execContext.getServiceAgent());
            throw new NdServiceException(getServiceId(), re);
        }

        return sessionId;
    }

    public NdServiceSessionId loadServiceSession(NdServiceClientContext ctx) throws NdServiceException {
        try {
            return loadServiceSessionImpl(ctx);
        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;

        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;
        }
    }

    /**
     * The client context is activated before the agent hears the activate event, and the flag is
     * set only after both succeed.
     */
    private void activateSessionContext(NdServiceExecContext execContext) {
        execContext.getServiceClientContext().activateSession(execContext);
        postActivateSessionEvent(execContext, execContext.getServiceAgent());
        setSessionActivated(execContext.getServiceSessionId(), true);
    }

    /**
     * The state check here counts no invocation and triggers no reset. A session that is already
     * active is rejected, and every failure after the state check aborts the whole session before
     * propagating.
     */
    protected void activateServiceSessionImpl(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        NdServiceExecContext execContext = null;
        synchronized (this) {
            int state = getServiceState();
            if (state != STATE_ACTIVE) {
                throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                        "activateServiceSession", new Integer(state)));
            }
        } // synchronized
        try {
            // End-pending is set before the id is validated, so an unknown id still reaches
            // abortServiceSession in the catch blocks.
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());

            execContext = getExecContext(sessionId);
            if (execContext == null) {
                throw new NdServiceException(getServiceId(), NdStrings.formatOne("IncorrectSessionIdentifier",
                        sessionId.getIdentifierString()));
            }
            if (isSessionActivated(sessionId)) {
                throw new NdServiceSessionException(execContext, NdStrings.formatOne("InvalidSessionState",
                        NdStrings.lookup("SessionStateActivated")));
            }

            activateSessionContext(execContext);

            sessionManager.sessionStartPending(sessionId, System.currentTimeMillis());
            return;
        } catch (NdServiceSessionException nsse) {
            // abortServiceSession runs inside each catch; if it throws, its exception replaces the
            // one being handled.
            abortServiceSession(sessionId);
            throw nsse;

        } catch (NdServiceException nse) {
            abortServiceSession(sessionId);
            throw nse;

        } catch (RuntimeException re) {
            abortServiceSession(sessionId);
            if (execContext != null) {
                // RuntimeExceptions become session exceptions when the context was found, and
                // plain service exceptions otherwise.
                throw new NdServiceSessionException(execContext, re);
            } else {
                throw new NdServiceException(getServiceId(), re);
            }
        }
    }

    public void activateServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        try {
            activateServiceSessionImpl(sessionId);
            return;
        } catch (NdServiceSessionException nsse) {
            filterNotifyException(nsse);
            throw nsse;

        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;

        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;
        }
    }

    /**
     * A passivated session is rejected. The agent is registered as executing with its own
     * dispenser, pending answers are processed, then the agent is prepared, run and analyzed in
     * order; any failure aborts the session.
     */
    protected NdServiceSessionId invokeServiceSessionImpl(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        NdServiceExecContext execContext = null;
        synchronized (this) {
            int state = getServiceState();
            if (state != STATE_ACTIVE) {
                throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                        "invokeServiceSession", new Integer(state)));
            }
        }
        try {
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());
            execContext = getExecContext(sessionId);
            if (execContext == null) {
                throw new NdServiceException(getServiceId(), NdStrings.formatOne("IncorrectSessionIdentifier",
                        sessionId.getIdentifierString()));
            }
            // Session must be activated now
            if (!isSessionActivated(sessionId)) {
                throw new NdServiceSessionException(execContext, NdStrings.formatOne("InvalidSessionState",
                        NdStrings.lookup("SessionStatePassivated")));
            }
            // A per-context invocation count, separate from the service-wide counters, which
            // invoke does not change.
            execContext.setInvocationCount(execContext.getInvocationCount() + 1);

            NdServiceAgent agent = execContext.getServiceAgent();
            // The agent's own dispenser records it as executing; terminate and abort likewise free
            // agents through the dispenser each agent reports.
            agent.getServiceAgentDispenser().setExecutingAgent(execContext, agent);

            // Example: the pending flag is false but the client's list holds answered events; the
            // conversation still continues and those answers are processed before the agent runs.
            boolean conversationContinuation = false;

            // The conversation continues when questions are pending or answers are available
            if (execContext.getPendingQuestions() == true) {
                conversationContinuation = true;
            } else {
                NdServicePendingQuestionsList qlist = execContext.getServiceClientContext().getPendingQuestionsList(
                        execContext);
                if (qlist != null && qlist.getAnsweredQuestions() != null) {
                    conversationContinuation = true;
                }
            }

            if (conversationContinuation) {
                extractAnswers(execContext);
            }

            prepareAgent(execContext);
            runAgent(execContext);
            analyzeAgent(execContext);

            sessionManager.sessionStartPending(sessionId, System.currentTimeMillis());
            return sessionId;
        } catch (NdServiceSessionException nsse) {
            abortServiceSession(sessionId);
            throw nsse;

        } catch (NdServiceException nse) {
            abortServiceSession(sessionId);
            throw nse;

        } catch (RuntimeException re) {
            abortServiceSession(sessionId);
            if (execContext != null) {
                throw new NdServiceSessionException(execContext, re);
            } else {
                throw new NdServiceException(getServiceId(), re);
            }
        }
    }

    public NdServiceSessionId invokeServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {

        try {
            return invokeServiceSessionImpl(sessionId);
        } catch (NdServiceSessionException nsse) {
            filterNotifyException(nsse);
            throw nsse;
        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;
        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;
        } catch (LinkageError le) {
            // Only invoke also catches LinkageError, such as a class that cannot be linked while
            // the agent runs, and reports it as a service exception.
            NdServiceException nse = new NdServiceException(getServiceId(), le);
            filterNotifyException(nse);
            throw nse;

        }
    }

    /**
     * The client context is passivated before the agent hears the event; the flag is cleared only
     * after both succeed.
     */
    private void passivateSessionContext(NdServiceExecContext execContext) {
        execContext.getServiceClientContext().passivateSession(execContext);
        postPassivateSessionEvent(execContext, execContext.getServiceAgent());
        setSessionActivated(execContext.getServiceSessionId(), false);
    }

    /**
     * Only an active session can be passivated; afterwards storeServiceSession is accepted and
     * invokeServiceSession is refused until the session is activated again.
     */
    protected void passivateServiceSessionImpl(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        NdServiceExecContext execContext = null;
        synchronized (this) {
            int state = getServiceState();
            if (state != STATE_ACTIVE) {
                throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                        "activateServiceSession", new Integer(state)));
            }
        } // synchronized
        try {
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());
            execContext = getExecContext(sessionId);
            if (execContext == null) {
                throw new NdServiceException(getServiceId(), NdStrings.formatOne("IncorrectSessionIdentifier",
                        sessionId.getIdentifierString()));
            }
            if (!isSessionActivated(sessionId)) {
                throw new NdServiceSessionException(execContext, NdStrings.formatOne("InvalidSessionState",
                        NdStrings.lookup("SessionStatePassivated")));
            }

            passivateSessionContext(execContext);

            sessionManager.sessionStartPending(sessionId, System.currentTimeMillis());
        } catch (NdServiceSessionException nsse) {
            abortServiceSession(sessionId);
            throw nsse;

        } catch (NdServiceException nse) {
            abortServiceSession(sessionId);
            throw nse;

        } catch (RuntimeException re) {
            abortServiceSession(sessionId);
            if (execContext != null) {
                throw new NdServiceSessionException(execContext, re);
            } else {
                throw new NdServiceException(getServiceId(), re);
            }

        }
    }

    public void passivateServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        try {
            passivateServiceSessionImpl(sessionId);
            return;
        } catch (NdServiceSessionException nsse) {
            filterNotifyException(nsse);
            throw nsse;

        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;

        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;

        }
    }

    /**
     * Requires a passivated session and a persistable agent; the agent writes its state to the
     * client's output object and the session stays passivated.
     */
    protected void storeServiceSessionImpl(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        NdServiceExecContext execContext = null;
        synchronized (this) {
            int state = getServiceState();
            if (state != STATE_ACTIVE) {
                throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                        "activateServiceSession", new Integer(state)));
            }
        } // synchronized
        try {
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());
            execContext = getExecContext(sessionId);
            if (execContext == null) {
                throw new NdServiceException(getServiceId(), NdStrings.formatOne("IncorrectSessionIdentifier",
                        sessionId.getIdentifierString()));
            }
            if (isSessionActivated(sessionId)) {
                throw new NdServiceSessionException(execContext, NdStrings.formatOne("InvalidSessionState", NdStrings
                        .lookup("SessionStateActivated")));
            }

            getPersistableAgent(execContext).storeAgentSession(execContext,
                    execContext.getServiceClientContext().getSessionStateOutputObject(execContext));
            sessionManager.sessionStartPending(sessionId, System.currentTimeMillis());
        } catch (NdServiceSessionException nsse) {
            abortServiceSession(sessionId);
            throw nsse;

        } catch (NdServiceException nse) {
            abortServiceSession(sessionId);
            throw nse;

        } catch (RuntimeException re) {
            abortServiceSession(sessionId);
            if (execContext != null) {
                throw new NdServiceSessionException(execContext, re);
            } else {
                throw new NdServiceException(getServiceId(), re);
            }

        }
    }

    public void storeServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException {
        try {
            storeServiceSessionImpl(sessionId);
            return;
        } catch (NdServiceSessionException nsse) {
            filterNotifyException(nsse);
            throw nsse;

        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;

        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;

        }
    }

    /**
     * Does nothing unless the service is shutting down. After a session's count has been
     * decremented, zero shuts the service down through serviceStopped and exactly one resets the
     * dispenser's agent factory; with two or more nothing happens yet.
     */
    private void stopIfIdle() throws NdServiceException {
        if (getServiceState() == STATE_SHUTTING_DOWN) {
            long count = getInvocationsCount();
            if (count == 1) {
                dispenser.resetAgentFactory();
            } else {
                if (count == 0) {
                    serviceStopped();
                }
            }
        }
    }

    /**
     * Accepted while shutting down so that sessions in flight can finish, and end-pending is not
     * set before validation. Validation failures throw without aborting, a failure while ending
     * the session context aborts it, and a failure while freeing resources becomes a session
     * exception.
     */
    void terminateServiceSessionImpl(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        int state = getServiceState();
        if ((state != STATE_ACTIVE) && (state != STATE_SHUTTING_DOWN)) {
            throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                    "terminateServiceSession", new Integer(state)));
        }
        NdServiceExecContext execContext = null;
        try {
            execContext = getExecContext(sessionId);
            if (execContext == null) {
                throw new NdServiceException(getServiceId(), NdStrings.formatOne("IncorrectSessionIdentifier",
                        sessionId.getIdentifierString()));
            }
            // A passivated session cannot be terminated; it has to be activated first or aborted.
            if (!isSessionActivated(sessionId)) {
                throw new NdServiceSessionException(execContext, NdStrings.formatOne("InvalidSessionState",
                        NdStrings.lookup("SessionStatePassivated")));
            }
            getAgent(sessionId);
        } catch (RuntimeException re) {
            throw new NdServiceException(getServiceId(), re);
        }
        try {
            terminateSessionContext(execContext);
        } catch (RuntimeException re) {
            abortServiceSession(sessionId);
            throw new NdServiceSessionException(execContext, re);
        }

        try {
            // All exceptions here will be remapped as session exceptions
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());
            NdServiceAgent agent = execContext.getServiceAgent();
            // The agent goes back to the dispenser that issued it; the session is then released
            // and the count decremented before stopIfIdle checks whether shutdown can finish.
            if (agent != null) {
                (agent.getServiceAgentDispenser()).setFreeAgent(agent);
            }
            sessionManager.releaseSession(sessionId);
            synchronized (this) {
                decrementInvocationsCount();
            }
            stopIfIdle();
        } catch (RuntimeException re) {
            throw new NdServiceSessionException(execContext, re);
        }
    }

    public void terminateServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException,
            NdServiceException {
        try {
            terminateServiceSessionImpl(sessionId);
            return;
        } catch (NdServiceSessionException nsse) {
            filterNotifyException(nsse);
            throw nsse;

        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;

        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;

        }
    }

    /**
     * Unlike terminate, abort also works on passivated sessions. A failure in the abort handlers
     * is kept until the agent is freed, the session released and the count decremented, so cleanup
     * always runs before it is rethrown.
     */
    void abortServiceSessionImpl(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException {
        int state = getServiceState();
        if ((state != STATE_ACTIVE) && (state != STATE_SHUTTING_DOWN)) {
            throw new NdServiceException(getServiceId(), NdStrings.formatTwo("IncorrectServiceState",
                    "abortServiceSession", new Integer(state)));
        }
        NdServiceExecContext execContext = null;
        RuntimeException re1 = null;
        try {
            execContext = getExecContext(sessionId);
            if (execContext == null) {
                throw new NdServiceException(getServiceId(), NdStrings.formatOne("IncorrectSessionIdentifier",
                        sessionId.getIdentifierString()));
            }
            getAgent(sessionId);
        } catch (RuntimeException re) {
            throw new NdServiceException(getServiceId(), re);
        }
        try {
            // All exceptions here will be saved and reported after session quitting
            abortSessionContext(execContext);
        } catch (RuntimeException re) {
            re1 = re;
        }

        try {
            // All exceptions here will be remapped as session exceptions
            sessionManager.sessionEndPending(sessionId, System.currentTimeMillis());

            NdServiceAgent agent = execContext.getServiceAgent();
            if (agent != null) {
                (agent.getServiceAgentDispenser()).setFreeAgent(agent);
            }
            sessionManager.releaseSession(sessionId);
            synchronized (this) {
                decrementInvocationsCount();
            }
            stopIfIdle();
        } catch (RuntimeException re) {
            throw new NdServiceSessionException(execContext, re);
        }
        if (re1 != null) {
            // report abort failure now
            throw new NdServiceSessionException(execContext, re1);
        }
    }

    public void abortServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException {
        try {
            abortServiceSessionImpl(sessionId);
        } catch (NdServiceSessionException nsse) {
            filterNotifyException(nsse);
            throw nsse;
        } catch (NdServiceException nse) {
            filterNotifyException(nse);
            throw nse;
        } catch (RuntimeException re) {
            NdServiceException nse = new NdServiceException(getServiceId(), re);
            filterNotifyException(nse);
            throw nse;
        }
    }

    public NdServiceSessionManager getServiceSessionManager() {
        return this.sessionManager;
    }

    public NdServiceConfig getConfig() {
        return this.config;
    }

    public NdServiceClientContextFactory getClientContextFactory() {
        return this.clientContextFactory;
    }

    public void setClientContextFactory(NdServiceClientContextFactory ctxtFactory) {
        this.clientContextFactory = ctxtFactory;
    }

    /**
     * Synchronized on the service, so a reset under the BLOCK policy cannot swap the dispenser in
     * the middle of the call.
     */
    public synchronized void addServiceAgents(int addAgentCnt) {
        dispenser.addAgents(addAgentCnt);
    }

    public synchronized void removeServiceAgents(int removeAgentCnt) {
        dispenser.removeAgents(removeAgentCnt);
    }

    /**
     * Counters and dispenser figures are read under the service lock, so the two invocation counts
     * agree with each other; the agent numbers come from whichever dispenser is current.
     */
    public synchronized NdServiceStatistics getStatistics() {
        NdServiceAgentDispenserStatistics dispenserStats = dispenser.getStatistics();
        return new NdServiceStatistics(serviceId, this.totalInvocations, this.invocationsCount, dispenserStats
                .getNumAgents(), dispenserStats.getNumFreeAgents(), dispenserStats.getNumExecutingAgents());
    }

    /**
     * Ignored unless deployment class loading is enabled; once set, applyClassLoadingContext stops
     * taking contexts from clients.
     */
    void setDeploymentClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        if (config.getUseDeploymentClassLoadingContext()) {
            this.classLoadingContext = classLoadingContext;
            dispenser.setClassLoadingContext(classLoadingContext);
        }
    }

    /**
     * Managed listeners are also recorded for disposal and registered as lifecycle objects; plain
     * listeners added through addNdServiceListener only receive events.
     */
    public void addManagedNdServiceListener(NdServiceListener listener) {
        addListener(listener, true);
    }

    /**
     * InterruptedException from stopping the listener's lifecycle roles is wrapped in an unchecked
     * NdServiceRuntimeException with the RemoveListenerFailed message.
     */
    public void removeManagedNdServiceListener(NdServiceListener listener) {
        try {
            removeListener(listener, true);
            return;
        } catch (InterruptedException ex) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne("RemoveListenerFailed",
                    getServiceId()), ex);
        }
    }

    public void addNdServiceListener(NdServiceListener listener) {
        addListener(listener, false);
    }

    public void removeNdServiceListener(NdServiceListener listener) {
        try {
            removeListener(listener, false);
            return;
        } catch (InterruptedException ex) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne("RemoveListenerFailed",
                    getServiceId()), ex);
        }
    }

    /**
     * Double-checked lazy creation: the unsynchronized read avoids the service lock once the list
     * exists, and the second read under the lock keeps two threads from each installing a list.
     */
    private void addListener(NdServiceListener listener, boolean isManaged) {
        NdArrayList lcl_listeners = listeners;
        if (lcl_listeners == null) {
            synchronized (this) {
                lcl_listeners = listeners;
                if (listeners == null) {
                    lcl_listeners = new NdArrayList();
                    listeners = lcl_listeners;
                }
            }// synchronized
        }// if
        synchronized (lcl_listeners) {
            lcl_listeners.addElement(listener);
        }// synchronized
        if (isManaged) {
            addServiceListenerInternal(listener);
            registerLifecycleObject(listener);
        }
    }

    /**
     * Removal from the broadcast list locks only the list; for managed listeners the lifecycle
     * roles are undone, which may block and throw InterruptedException.
     */
    private void removeListener(NdServiceListener listener, boolean isManaged) throws InterruptedException {
        NdArrayList lcl_listeners = listeners;
        if (lcl_listeners != null) {
            synchronized (lcl_listeners) {
                lcl_listeners.removeElement(listener);
            }// synchronized
        }// if
        if (isManaged) {
            removeServiceListenerInternal(listener);
            unregisterLifecycleObject(listener);
        }
    }

    public NdRuntimeExceptionHandler getRuntimeExceptionHandler() {
        return runtimeExceptionHandler;
    }

    /**
     * Copies the listeners under the list's lock and calls them outside it, so a listener may add
     * or remove listeners while handling an event; an exception from one listener stops delivery
     * to the ones after it.
     */
    public void onServiceEvent(NdServiceEvent event) {
        NdArrayList lcl_listeners = listeners;
        if (lcl_listeners == null)
            return;
        NdServiceListener[] lcl = null;
        synchronized (lcl_listeners) {
            lcl = new NdServiceListener[lcl_listeners.size()];
            lcl_listeners.copyInto(lcl);
        }// synchronized
        for (int i = 0; i < lcl.length; i++) {
            lcl[i].onServiceEvent(event);
        }// for
    }

    /**
     * Read once into a local so the null check and the call use the same dispatcher.
     */
    public void onServiceManagerEvent(NdServiceManagerEvent event) {
        NdLocalServiceManagerEventDispatcher lcl_dispatcher = managerEventDispatcher;
        if (lcl_dispatcher != null) {
            lcl_dispatcher.onServiceManagerEvent(event);
        }// if
    }

    /**
     * Runs under the service lock and sets INITIALIZING, then ACTIVE only if every step succeeds;
     * a RuntimeException is converted by makeServiceRuntimeException and leaves the state at
     * INITIALIZING, so session calls are refused.
     */
    public synchronized void initializeService(NdServiceConfig config) {
        setServiceState(STATE_INITIALIZING);
        try {
            // license checks
            int mainProbeId = 11;
            int alternateProbeId = 12;
            // Enabled .NET support switches the pair of probe ids used for the main and alternate
            // checks.
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                mainProbeId = 14;
                alternateProbeId = 15;
            }
            boolean mainLicense = false;
            boolean alternateLicense = false;
            // alternateLicense becomes true only when both calls succeed and probeCheck returns
            // false; a ProbeException leaves it false.
            try {
                ProbeSupport.probeOne(10);
                ProbeSupport.probeTwo(10);
                if (!ProbeSupport.probeCheck(10)) {
                    alternateLicense = true;
                }
            } catch (ProbeException pe) {
                alternateLicense = false;
            }

            // mainLicense is set only when both calls succeed; a ProbeException is swallowed and
            // leaves it false.
            try {
                ProbeSupport.probeOne(mainProbeId);
                ProbeSupport.probeTwo(mainProbeId);
                mainLicense = true;
            }
            catch (ProbeException pe) {
            }

            if (mainLicense) {
                try {
                    ProbeSupport.probeThree(alternateProbeId);
                    ProbeSupport.probeTwo(alternateProbeId);
                }
                catch (ProbeException pe) {
                    if (!mainLicense) {
                        ProbeSupport.probeOne(3);
                    }
                }
            } else {
                // Without mainLicense, a RuntimeException from the alternate calls is rethrown
                // unless alternateLicense was set, which ends initialization with the state still
                // INITIALIZING.
                try {
                    ProbeSupport.probeOne(alternateProbeId);
                    ProbeSupport.probeTwo(alternateProbeId);
                }
                catch (RuntimeException pe) {
                    if (!alternateLicense) {
                        throw pe;
                    }
                }
            }
            // The session manager is created before the config field is assigned and the dispenser
            // after it; createDispenser receives the configuration and this service.
            sessionManager = createServiceSessionManager();
            this.config = config;
            this.dispenser = createDispenser(config);

            // Get service client context factory information to initialize service
            if (this.config.getServiceClientContextFactory() != null) {
                // Keeps any client context factory set earlier through setClientContextFactory
                // when the configuration supplies none.
                this.clientContextFactory = this.config.getServiceClientContextFactory();
            }
            // Initializing again resets both counters, including the running total.
            invocationsCount = 0;
            totalInvocations = 0;
            sessionTimeout = this.config.getServiceSessionTimeout();

            // Needs dispenser and config already assigned, because the filter factory receives
            // both.
            initializePerformanceGathering(config);

        } catch (RuntimeException re) {
            throw NdServiceRuntimeException.makeServiceRuntimeException(getServiceId(), re);
        }
        setServiceState(STATE_ACTIVE);
    }

    /**
     * Return current service state.
     *
     * @return current state of the service
     */
    public int getServiceState() {
        return serviceState;
    }

    /**
     * Sets current service state
     *
     * @param newState
     */
    protected synchronized void setServiceState(int newState) {
        serviceState = newState;
    }

    /**
     * Both counters move together, but only invocationsCount is ever decremented, so
     * totalInvocations counts every accepted creation or load since initialization.
     */
    protected synchronized void incrementInvocationsCount() {
        invocationsCount++;
        totalInvocations++;
    }

    protected synchronized void decrementInvocationsCount() {
        invocationsCount--;
    }

    /**
     * Returns the number of service invocations that are currently active.
     *
     * @return number of service invocations that are currently active
     */
    protected synchronized long getInvocationsCount() {
        return invocationsCount;
    }

    /**
     * Asks the dispenser whether the service must be reset before the next invocation.
     *
     * @return true if the service must be reset or false otherwise
     */
    public boolean shouldBeReset() {
        return dispenser.shouldBeReset();
    }

    /**
     * Asks the current dispenser for a replacement and swaps it in only on success. The old
     * dispenser is passed to replaceDispenser after the field already points at the new one. On
     * failure the service reset exception policy decides the outcome. RESET_EXCEPTION_REPORT
     * reports the error and keeps the old dispenser. RESET_EXCEPTION_ABORT aborts the whole
     * service. RESET_EXCEPTION_THROW reports the error and then rethrows it. Any other value keeps
     * the old dispenser without a report.
     */
    private void rebuildDispenser() {
        NdLocalServiceAgentDispenser lcl_dispenser = this.dispenser;
        NdLocalServiceAgentDispenser nd = null;
        NdServiceRuntimeException swallowed_re = null;
        try {
            nd = (NdLocalServiceAgentDispenser) (this.dispenser.getNewDispenser(this));
        } catch (NdServiceException se) {
            switch (config.getServiceResetExceptionPolicy()) {
                case NdServiceConfig.RESET_EXCEPTION_REPORT:
                    notifyException(se);
                    break;
                case NdServiceConfig.RESET_EXCEPTION_ABORT:
                    try {
                        this.abortService();
                    } catch (NdServiceException se1) {
                        throw new NdServiceRuntimeException(getServiceId(), se1);
                    }
                    break;
                case NdServiceConfig.RESET_EXCEPTION_THROW:
                    swallowed_re = new NdServiceRuntimeException(getServiceId(), se);
                    notifyException(se);
                    break;
                default:
                    break;
            }
        } catch (NdServiceRuntimeException re) {
            // A NdServiceRuntimeException is kept as it is under THROW, while other runtime
            // exceptions caught below are wrapped with the service id first.
            switch (config.getServiceResetExceptionPolicy()) {
                case NdServiceConfig.RESET_EXCEPTION_REPORT:
                    notifyException(re);
                    break;
                case NdServiceConfig.RESET_EXCEPTION_ABORT:
                    try {
                        this.abortService();
                    } catch (NdServiceException se1) {
                        throw new NdServiceRuntimeException(getServiceId(), se1);
                    }
                    break;
                case NdServiceConfig.RESET_EXCEPTION_THROW:
                    swallowed_re = re;
                    notifyException(re);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException re1) {
            switch (config.getServiceResetExceptionPolicy()) {
                case NdServiceConfig.RESET_EXCEPTION_REPORT:
                    notifyException(new NdServiceRuntimeException(getServiceId(), re1));
                    break;
                case NdServiceConfig.RESET_EXCEPTION_ABORT:
                    try {
                        this.abortService();
                    } catch (NdServiceException se) {
                        throw new NdServiceRuntimeException(getServiceId(), se);
                    }
                    break;
                case NdServiceConfig.RESET_EXCEPTION_THROW:
                    swallowed_re = new NdServiceRuntimeException(getServiceId(), re1);
                    notifyException(swallowed_re);
                    break;
                default:
                    break;
            }
        }
        // RESET_EXCEPTION_THROW rethrows only after notifyException has run, so listeners see the
        // failure even though the caller also gets it. Because the throw happens here, resetService then skips
        // clearing debugFilterResolved.
        if ((config.getServiceResetExceptionPolicy() == NdServiceConfig.RESET_EXCEPTION_THROW) && (swallowed_re != null)) {
            throw swallowed_re;
        }

        // The swap happens only after the policy handling, so under REPORT or the default policy
        // the old dispenser stays in use when no replacement was produced.
        if (nd != null) {
            this.dispenser = nd;
            this.dispenser.replaceDispenser(lcl_dispenser);
        }

    }

    /**
     * Replaces the agent dispenser with a new one so that the agent factory
     * and all pooled agents are recreated.
     */
    public void resetService() {
        // INVOCATIONS_DURING_RESET_ALLOW locks only the private reset monitor, so calls that
        // synchronize on the service are not held up by a reset started from outside.
        // INVOCATIONS_DURING_RESET_BLOCK locks the service itself and so excludes every
        // synchronized method for the length of the rebuild. When called from
        // prepareInvocation the service lock is held in both cases.
        switch (config.getServiceInvocationsDuringResetPolicy()) {
            case NdServiceConfig.INVOCATIONS_DURING_RESET_ALLOW:
                synchronized (resetLock) {
                    rebuildDispenser();
                    debugFilterResolved = false;
                }
                break;
            case NdServiceConfig.INVOCATIONS_DURING_RESET_BLOCK:
                synchronized (this) {
                    rebuildDispenser();
                    debugFilterResolved = false;
                }
                break;
            default:
                // Any other policy value rebuilds nothing; advAssert(false) flags it.
                NdBaseObject.advAssert(false);
                break;
        }

    }

    /**
     * Mark service to be shutdown.
     * <p/>
     * The service is stopped as soon as no invocations are left.
     */
    public void stopService() throws NdServiceException {
        // Only marks SHUTTING_DOWN: with no invocations in flight stopIfIdle shuts down at once,
        // otherwise the last terminate or abort does. New sessions are refused from now on because
        // prepareInvocation requires STATE_ACTIVE.
        setServiceState(STATE_SHUTTING_DOWN);
        stopIfIdle();
    }

    /**
     * Abort all running sessions and release all resources.
     *
     * @throws NdServiceException
     */
    public synchronized void abortService() throws NdServiceException {
        // Aborts every session through the session manager while holding the service lock, then
        // shuts down with abort semantics without waiting for the invocation count to reach zero.
        setServiceState(STATE_SHUTTING_DOWN);
        sessionManager.abortSessions();
        serviceAborted();
    }

    /**
     * Sets INACTIVE first so that every session call is refused, closes the debugger connection,
     * disposes resources, stops or aborts the dispenser and finally shuts down the exception
     * multicasters. Interruption and I/O failures during disposal are wrapped in
     * NdServiceException and skip the remaining steps.
     */
    private void shutdownService(boolean abort) throws NdServiceException {
        setServiceState(STATE_INACTIVE);
        // First close our connection to debugger
        releaseDebugSession();
        try {
            // Release service resources
            disposeResources(abort);
        } catch (InterruptedException ie) {
            throw new NdServiceException(getServiceId(), ie);
        } catch (IOException ioe) {
            throw new NdServiceException(getServiceId(), ioe);
        }

        // abort chooses abortDispenser over stopDispenser, the same choice passed to
        // disposeResources.
        if (abort) {
            dispenser.abortDispenser();
        } else {
            dispenser.stopDispenser();
        }

        // Only multicasters of the threaded type have a shutdown; others are left as they are.
        if (serviceExceptionMulticaster instanceof NdServiceExceptionMulticaster) {
            ((NdServiceExceptionMulticaster) serviceExceptionMulticaster).shutdown();
        }
        if (runtimeExceptionMulticaster instanceof NdServiceExceptionMulticaster) {
            ((NdServiceExceptionMulticaster) runtimeExceptionMulticaster).shutdown();
        }

    }

    /**
     * Shuts the service down after it has been stopped.
     *
     * @throws NdServiceException
     */
    protected synchronized void serviceStopped() throws NdServiceException {
        shutdownService(false);
    }

    /**
     * Shuts the service down after it has been aborted.
     *
     * @throws NdServiceException
     */
    protected synchronized void serviceAborted() throws NdServiceException {
        shutdownService(true);
    }

    /**
     * Each session event carries only the id of the context's service; the agent's
     * processServiceEvent decides what the event means for it.
     */
    protected void postStartSessionEvent(NdServiceExecContext execContext, NdServiceAgent agent) {
        agent.processServiceEvent(new NdServiceStartSessionEvent(execContext.getService().getServiceId()));
    }

    protected void postActivateSessionEvent(NdServiceExecContext execContext, NdServiceAgent agent) {
        agent.processServiceEvent(new NdServiceActivateSessionEvent(execContext.getService().getServiceId()));
    }

    protected void postPassivateSessionEvent(NdServiceExecContext execContext, NdServiceAgent agent) {
        agent.processServiceEvent(new NdServicePassivateSessionEvent(execContext.getService().getServiceId()));
    }

    protected void postTerminateSessionEvent(NdServiceExecContext execContext, NdServiceAgent agent) {
        agent.processServiceEvent(new NdServiceTerminateSessionEvent(execContext.getService().getServiceId()));
    }

    protected void postAbortSessionEvent(NdServiceExecContext execContext, NdServiceAgent agent) {
        agent.processServiceEvent(new NdServiceAbortSessionEvent(execContext.getService().getServiceId()));
    }

    /**
     * View that binds one client context key to the shared questions router; a new instance is
     * made per lookup and it keeps nothing but the key, so adds and removes made through different
     * instances reach the same registrations.
     */
    private static class StringKeyedInteractiveSession implements NdInteractiveServiceSession {
        private String sessionKey;
        private QuestionsListenerRouter questionsMulticaster;

        public StringKeyedInteractiveSession(String sessionKey, QuestionsListenerRouter questionsMulticaster) {
            this.sessionKey = sessionKey;
            this.questionsMulticaster = questionsMulticaster;
        }

        public void addNdServiceQuestionsListener(NdServiceQuestionsListener listener) {
            questionsMulticaster.addClientListener(sessionKey, listener);
        }

        public void removeNdServiceQuestionsListener(NdServiceQuestionsListener listener) {
            questionsMulticaster.removeClientListener(sessionKey, listener);
        } // removeNdServiceQuestionsListener

    } // StringKeyedInteractiveSession

    public NdInteractiveServiceSession getInteractiveServiceSession(String sessionKey) {
        return new StringKeyedInteractiveSession(sessionKey, questionsMulticaster);
    }

    /**
     * Same as the string-keyed view, but registers through the router's per-session-id methods.
     */
    private static class IdKeyedInteractiveSession implements NdInteractiveServiceSession {
        private NdServiceSessionId sessionId;
        private QuestionsListenerRouter questionsMulticaster;

        public IdKeyedInteractiveSession(NdServiceSessionId sessionId, QuestionsListenerRouter questionsMulticaster) {
            this.sessionId = sessionId;
            this.questionsMulticaster = questionsMulticaster;
        }

        public void addNdServiceQuestionsListener(NdServiceQuestionsListener listener) {
            questionsMulticaster.addSessionListener(sessionId, listener);
        }

        public void removeNdServiceQuestionsListener(NdServiceQuestionsListener listener) {
            questionsMulticaster.removeSessionListener(sessionId, listener);
        } // removeNdServiceQuestionsListener

    } // IdKeyedInteractiveSession

    public NdInteractiveServiceSession getInteractiveServiceSession(NdServiceSessionId sessionId) {
        return new IdKeyedInteractiveSession(sessionId, questionsMulticaster);
    }

    public NdServiceQuestionsListener getServiceQuestionsMulticaster() {
        return questionsMulticaster;
    }

    /**
     * Reports that it listens for every session and client, and writes the message of any event no
     * registered listener handles to standard output.
     */
    private static class ConsolePrintMulticaster extends PrintListenerRouter {
        @Override
        public boolean isListening(NdServiceSessionId sessionId, String clientContextId) {
            return true; // everything is printable
        }

        @Override
        protected void onUnhandledEvent(NdServicePrintEvent evt) {
            System.out.println(evt.getMessage());
        }
    }

    /**
     * Writes the message of any user-defined event that no registered listener handles to standard
     * output.
     */
    private static class ConsoleUserDefinedEventMulticaster extends UserDefinedEventListenerRouter {
        @Override
        protected void onUnhandled(NdServiceUserDefinedEvent userDefinedEvent) {
            System.out.println(userDefinedEvent.getMessage());
        }
    }

    /**
     * View over the three shared routers for one client context key; listeners added through it
     * are stored in the routers, not in the view.
     */
    private static class StringKeyedMonitoredSession implements NdMonitoredServiceSession {
        private String sessionKey;
        private PrintListenerRouter printMulticaster;
        private UserDefinedEventListenerRouter userDefinedEventMulticaster;
        private ExceptionListenerRouter exceptionMulticaster;

        public StringKeyedMonitoredSession(String sessionKey, PrintListenerRouter printMulticaster,
                                           UserDefinedEventListenerRouter userDefinedEventMulticaster,
                                           ExceptionListenerRouter exceptionMulticaster) {
            this.sessionKey = sessionKey;
            this.printMulticaster = printMulticaster;
            this.userDefinedEventMulticaster = userDefinedEventMulticaster;
            this.exceptionMulticaster = exceptionMulticaster;
        } // StringKeyedMonitoredSession

        public void addNdServicePrintListener(NdServicePrintListener l) {
            printMulticaster.addClientListener(sessionKey, l);
        }

        public void removeNdServicePrintListener(NdServicePrintListener l) {
            printMulticaster.removeClientListener(sessionKey, l);
        }

        public void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
            userDefinedEventMulticaster.addClientListener(sessionKey, l);
        }

        public void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
            userDefinedEventMulticaster.removeClientListener(sessionKey, l);
        }

        public void addNdExceptionListener(NdExceptionListener l) {
            exceptionMulticaster.addClientListener(sessionKey, l);
        }

        public void removeNdExceptionListener(NdExceptionListener l) {
            exceptionMulticaster.removeClientListener(sessionKey, l);
        }

    } // StringKeyedMonitoredSession

    public NdMonitoredServiceSession getMonitoredServiceSession(String sessionKey) {
        return new StringKeyedMonitoredSession(sessionKey, printMulticaster, userDefinedEventMulticaster,
                exceptionListenerMulticaster);
    }

    /**
     * Same as the string-keyed monitored session, but each router entry is keyed by session id.
     */
    private static class IdKeyedMonitoredSession implements NdMonitoredServiceSession {
        private NdServiceSessionId sessionId;
        private PrintListenerRouter printMulticaster;
        private UserDefinedEventListenerRouter userDefinedEventMulticaster;
        private ExceptionListenerRouter exceptionMulticaster;

        public IdKeyedMonitoredSession(NdServiceSessionId sessionId, PrintListenerRouter printMulticaster,
                                       UserDefinedEventListenerRouter userDefinedEventMulticaster,
                                       ExceptionListenerRouter exceptionMulticaster) {
            this.sessionId = sessionId;
            this.printMulticaster = printMulticaster;
            this.userDefinedEventMulticaster = userDefinedEventMulticaster;
            this.exceptionMulticaster = exceptionMulticaster;
        } // IdKeyedMonitoredSession

        public void addNdServicePrintListener(NdServicePrintListener l) {
            printMulticaster.addSessionListener(sessionId, l);
        }

        public void removeNdServicePrintListener(NdServicePrintListener l) {
            printMulticaster.removeSessionListener(sessionId, l);
        }

        public void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
            userDefinedEventMulticaster.addSessionListener(sessionId, l);
        }

        public void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
            userDefinedEventMulticaster.removeSessionListener(sessionId, l);
        }

        public void addNdExceptionListener(NdExceptionListener l) {
            exceptionMulticaster.addSessionListener(sessionId, l);
        }

        public void removeNdExceptionListener(NdExceptionListener l) {
            exceptionMulticaster.removeSessionListener(sessionId, l);
        }

    } // IdKeyedMonitoredSession

    public NdMonitoredServiceSession getMonitoredServiceSession(NdServiceSessionId sessionId) {
        return new IdKeyedMonitoredSession(sessionId, printMulticaster, userDefinedEventMulticaster,
                exceptionListenerMulticaster);
    }

    public NdServicePrintListener getServicePrintMulticaster() {
        return printMulticaster;
    }

    public NdServiceUserDefinedEventListener getServiceUserDefinedEventMulticaster() {
        return userDefinedEventMulticaster;
    }

    /**
     * Binds one client context key to the shared agent router; holds no listeners itself.
     */
    private static class StringKeyedMonitoredAgent implements NdMonitoredServiceAgent {
        private String sessionKey;
        private AgentListenerRouter agentMulticaster;

        public StringKeyedMonitoredAgent(String sessionKey, AgentListenerRouter agentMulticaster) {
            this.sessionKey = sessionKey;
            this.agentMulticaster = agentMulticaster;
        } // StringKeyedMonitoredAgent

        public void addNdServiceAgentListener(NdServiceAgentListener sal) {
            agentMulticaster.addClientListener(sessionKey, sal);
        }

        public void removeNdServiceAgentListener(NdServiceAgentListener sal) {
            agentMulticaster.removeClientListener(sessionKey, sal);
        }

    } // StringKeyedMonitoredAgent

    public NdMonitoredServiceAgent getMonitoredServiceAgent(String sessionKey) {
        return new StringKeyedMonitoredAgent(sessionKey, agentMulticaster);
    }

    /**
     * Binds one session id to the shared agent router.
     */
    private static class IdKeyedMonitoredAgent implements NdMonitoredServiceAgent {
        private NdServiceSessionId sessionId;
        private AgentListenerRouter agentMulticaster;

        public IdKeyedMonitoredAgent(NdServiceSessionId sessionId, AgentListenerRouter agentMulticaster) {
            this.sessionId = sessionId;
            this.agentMulticaster = agentMulticaster;
        } // IdKeyedMonitoredAgent

        public void addNdServiceAgentListener(NdServiceAgentListener sal) {
            agentMulticaster.addSessionListener(sessionId, sal);
        }

        public void removeNdServiceAgentListener(NdServiceAgentListener sal) {
            agentMulticaster.removeSessionListener(sessionId, sal);
        }

    } // IdKeyedMonitoredAgent

    public NdMonitoredServiceAgent getMonitoredServiceAgent(NdServiceSessionId sessionId) {
        return new IdKeyedMonitoredAgent(sessionId, agentMulticaster);
    }

    public NdServiceAgentListener getServiceAgentMulticaster() {
        return agentMulticaster;
    }

    /**
     * Asks the agent router for listeners registered for this exact client context id.
     */
    public boolean hasServiceAgentListeners(String clientContextId) {
        return agentMulticaster.hasClientListener(clientContextId);
    }

    public boolean hasServiceAgentListeners(NdServiceSessionId sessionId) {
        return agentMulticaster.hasSessionListener(sessionId);
    }

    /**
     * Besides joining both exception multicasters, the listener is registered as a lifecycle
     * object, so its stoppable, exportable, connectable or logging roles are handled at disposal.
     */
    public void addManagedNdExceptionListener(NdExceptionListener listener) {
        addNdExceptionListener(listener);
        registerLifecycleObject(listener);
    }

    public void removeManagedNdExceptionListener(NdExceptionListener listener) {
        removeNdExceptionListener(listener);
        try {
            unregisterLifecycleObject(listener);
            return;
        } catch (InterruptedException ex) {
            throw new NdServiceRuntimeException(getServiceId(), NdStrings.formatOne("RemoveListenerFailed",
                    getServiceId()), ex);
        }
    }

    /**
     * A listener joins both the thread-group multicaster and the runtime multicaster; a
     * multicaster of neither known type gets no listener.
     */
    public void addNdExceptionListener(NdExceptionListener listener) {
        if (serviceExceptionMulticaster instanceof NdServiceExceptionMulticaster) {
            ((NdServiceExceptionMulticaster) serviceExceptionMulticaster)
                    .addNdExceptionListener(listener);
        } else {
            if (serviceExceptionMulticaster instanceof NdServiceNonThreadedExceptionMulticaster) {
                ((NdServiceNonThreadedExceptionMulticaster) serviceExceptionMulticaster)
                        .addNdExceptionListener(listener);
            }
        }
        if (runtimeExceptionMulticaster instanceof NdServiceExceptionMulticaster) {
            ((NdServiceExceptionMulticaster) runtimeExceptionMulticaster)
                    .addNdExceptionListener(listener);
        } else {
            if (runtimeExceptionMulticaster instanceof NdServiceNonThreadedExceptionMulticaster) {
                ((NdServiceNonThreadedExceptionMulticaster) runtimeExceptionMulticaster)
                        .addNdExceptionListener(listener);
            }
        }
    }

    public void removeNdExceptionListener(NdExceptionListener listener) {
        if (serviceExceptionMulticaster instanceof NdServiceExceptionMulticaster) {
            ((NdServiceExceptionMulticaster) serviceExceptionMulticaster)
                    .removeNdExceptionListener(listener);
        } else {
            if (serviceExceptionMulticaster instanceof NdServiceNonThreadedExceptionMulticaster) {
                ((NdServiceNonThreadedExceptionMulticaster) serviceExceptionMulticaster)
                        .removeNdExceptionListener(listener);
            }
        }
        if (runtimeExceptionMulticaster instanceof NdServiceExceptionMulticaster) {
            ((NdServiceExceptionMulticaster) runtimeExceptionMulticaster)
                    .removeNdExceptionListener(listener);
        } else {
            if (runtimeExceptionMulticaster instanceof NdServiceNonThreadedExceptionMulticaster) {
                ((NdServiceNonThreadedExceptionMulticaster) runtimeExceptionMulticaster)
                        .removeNdExceptionListener(listener);
            }
        }
    }

    /**
     * Clears this session id's registrations from all five routers; the maps kept for managed
     * listeners are not touched.
     */
    public void removeAllListeners(NdServiceSessionId sessionId) {
        printMulticaster.clearSessionListener(sessionId);
        userDefinedEventMulticaster.clearSessionListener(sessionId);
        exceptionListenerMulticaster.clearSessionListener(sessionId);
        questionsMulticaster.clearSessionListener(sessionId);
        agentMulticaster.clearSessionListener(sessionId);
    }

    /**
     * Clears this client context id's registrations from all five routers, again leaving the
     * managed listener maps as they are.
     */
    public void removeAllListeners(String clientContextId) {
        printMulticaster.clearClientListener(clientContextId);
        userDefinedEventMulticaster.clearClientListener(clientContextId);
        exceptionListenerMulticaster.clearClientListener(clientContextId);
        questionsMulticaster.clearClientListener(clientContextId);
        agentMulticaster.clearClientListener(clientContextId);
    }

    public void notifyException(Thread source, Throwable ex) {
        notifyException(new NdExceptionEvent(source, ex));
    }

    /**
     * A located exception keeps its recorded source thread; any other throwable is attributed to
     * the calling thread.
     */
    public void notifyException(Throwable ex) {
        NdExceptionEvent nee = null;
        if (ex instanceof NdLocatedException) {
            nee = new NdExceptionEvent(((NdLocatedException) ex)
                    .getSourceThread(), ex);
        } else {
            nee = new NdExceptionEvent(Thread.currentThread(), ex);
        }
        notifyException(nee);
    }

    /**
     * Every notifyException overload ends here, on the runtime multicaster only.
     */
    public void notifyException(NdExceptionEvent nee) {
        runtimeExceptionMulticaster.onException(nee);
    }

    /**
     * Nothing is sent when filterException returns null for the throwable.
     */
    protected void filterNotifyException(Throwable t) {
        Throwable filtered_t = filterException(t);
        if (filtered_t != null) {
            notifyException(filtered_t);
        }
    }

    // Interruptions and channel aborts are not reported; null is returned for them.
    protected Throwable filterException(Throwable t) {
        // The decision is made on the throwable returned by getOriginalSourceThrowable, but the
        // value returned is the original t. Example: if that source is an InterruptedException,
        // null is returned even though t itself is a service exception; a channel abort of any
        // type other than ABORT_TYPE_RESET is reported.
        Throwable ne = null;
        Throwable src_t = NdWrappedExceptionSupport.getOriginalSourceThrowable(t);
        if (src_t instanceof InterruptedException) {
            ne = null;
        } else {
            if (src_t instanceof NdAsynchronousChannelAbortException) {
                if (((NdAsynchronousChannelAbortException) src_t).getAbortType() == NdLocalServiceAgentDispenser.ABORT_TYPE_RESET) {
                    ne = null;
                } else {
                    ne = t;
                }
            } else {
                ne = t;
            }
        }
        return ne;
    }

    /**
     * Under the service lock the client is aborted or closed with any exception ignored, then the
     * naming context is always closed; both fields are nulled in finally blocks, so the next
     * getDebugSessionFactoryClient builds a fresh connection.
     */
    private void closeDebugSession(boolean disconnect) {
        synchronized (this) {
            if (debugSessionClient != null) {
                try {
                    if (disconnect) {
                        debugSessionClient.abort();
                    } else {
                        debugSessionClient.close();
                    }
                } catch (Exception ex) {
                } finally {
                    debugSessionClient = null;
                    try {
                        namingContext.close();
                    } catch (NdNamingException ex) {
                    } finally {
                        namingContext = null;
                    }
                }
            }

        }
    }

    private void releaseDebugSession() {
        closeDebugSession(false);
    }

    private void abortDebugSession() {
        closeDebugSession(true);
    }

    /**
     * A successful ping means the debugger is reachable, so the session is closed normally; a
     * failed ping aborts it instead.
     */
    public void closeRemoteDebugSessionClient() {
        synchronized (this) {
            if (debugSessionClient != null) {
                try {
                    debugSessionClient.ping();
                    releaseDebugSession();
                } catch (NdRemoteException ex) {
                    abortDebugSession();
                }
            }
        }
    }

    /**
     * Reuses the existing client when it answers a ping; otherwise builds a naming context, remote
     * object factory and RPC channel factory from the rules debug configuration, using .NET
     * provider classes when that support is enabled. The configuration must be an
     * NdRulesServiceConfig, since it is cast without a check.
     */
    public NdRemoteRuleAgentDebugSessionFactoryClient getDebugSessionFactoryClient() throws NdNamingException,
            NdRemoteException {
        synchronized (this) {
            if (debugSessionClient != null) {
                try {
                    debugSessionClient.ping();
                    return debugSessionClient;
                } catch (NdRemoteException ex) {
                    abortDebugSession();
                }
            }

            // We come here if debugSessionClient is null or it was dead; in both cases
            // a new connection to the debugger is created.

            // get debugging connection config settings
            NdRulesServiceDebugConfig debugCfg = ((NdRulesServiceConfig) config).getRulesServiceDebugConfig();
            String connectionName = debugCfg.getConnectionName();
            // A null or empty connection name is rejected before anything is opened.
            if (connectionName == null || connectionName.length() < 1) {
                throw new NdServiceRuntimeException(serviceId, NdStrings.lookup("InvalidDebuggerConnectionName"));
            }
            String connectionHost = debugCfg.getConnectionHost();
            if (connectionHost == null || connectionHost.length() == 0) {
                connectionHost = "localhost";
            }
            int connectionPort = debugCfg.getConnectionPort();
            // Zero or a negative port becomes -1, which means no port is appended to the provider
            // URL and no remoting port is set.
            if (connectionPort <= 0) {
                connectionPort = -1;
            }
            String connectionProtocol = debugCfg.getConnectionProtocol();
            String contextFactory = debugCfg.getConnectionContextFactoryClass();
            // A factory class that is blank after trimming is treated as unset, so no initial
            // context factory is passed on.
            if (contextFactory != null) {
                contextFactory = contextFactory.trim();
                if (contextFactory.length() < 1) {
                    contextFactory = null;
                }
            }
            boolean isDotNetEnabled = NdDotNETLib.isDotNETSupportEnabled();
            String providerClass = isDotNetEnabled ? "com.quarilix.proxy.rpc.dotnet.NdDotNETNamingContext"
                    : "com.quarilix.proxy.NdRmiRemoteNamingContext";
            NdGenericNamingContextFactory namingContextFactory = new NdGenericNamingContextFactory(providerClass);
            namingContextFactory.setClassLoadingContext(classLoadingContext);

            // The scheme is the configured protocol, or rmi for the default provider and tcp under
            // .NET, followed by the host and, only when the port is set, a colon and the port.
            // Example: port 0 becomes -1, so no colon or port is appended.
            StringBuffer providerUrlSB;
            if (connectionProtocol != null) {
                providerUrlSB = new StringBuffer(connectionProtocol).append("://");
            } else {
                if (!isDotNetEnabled) {
                    providerUrlSB = new StringBuffer("rmi://");
                } else {
                    providerUrlSB = new StringBuffer("tcp://");
                }
            }
            providerUrlSB.append(connectionHost);
            if (connectionPort != -1) {
                providerUrlSB.append(":").append(Integer.toString(connectionPort));
            }
            namingContextFactory.setProviderURL(providerUrlSB.toString());
            if (contextFactory != null) {
                namingContextFactory.setInitialContextFactory(contextFactory);
            }
            namingContext = namingContextFactory.newNamingContext();

            String proxyClass = isDotNetEnabled ? "com.quarilix.proxy.rpc.dotnet.NdDotNETRemoteObjectFactory"
                    : "com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory";
            NdGenericNativeRemoteObjectFactoryFactory nativeFactoryFactory = new NdGenericNativeRemoteObjectFactoryFactory(
                    proxyClass);
            if (connectionPort != -1) {
                nativeFactoryFactory.setRemotingPort(Integer.toString(connectionPort));
            }
            if (connectionProtocol != null) {
                nativeFactoryFactory.setRemotingProtocol(connectionProtocol);
            }
            NdNativeRemoteObjectFactory objFactory = nativeFactoryFactory.newNativeRemoteObjectFactory();
            providerClass = isDotNetEnabled ? "com.quarilix.proxy.rpc.dotnet.NdDotNETRPCChannelFactory"
                    : "com.quarilix.proxy.rpc.NdDefaultRPCChannelFactory";
            NdRPCChannelFactoryFactory factoryFactory = new NdGenericRPCChannelFactoryFactory(providerClass);
            NdRPCChannelFactory channelFactory = factoryFactory.newRPCChannelFactory(0);
            // Assigning the field inside try lets the finally tell a successful construction from
            // a failed one.
            try {
                // Create the proxy for the debug session factory client
                debugSessionClient = new NdRemoteRuleAgentDebugSessionFactoryClient(objFactory, namingContext,
                        connectionName, channelFactory);
            } finally {
                // The field was null on entry to this block, so if the constructor threw it is
                // still null here; the naming context just opened is closed and the exception
                // propagates.
                if (debugSessionClient == null) {
                    // creation failed: do not keep an unusable naming context
                    try {
                        namingContext.close();
                    } catch (NdNamingException nex) {
                    } finally {
                        namingContext = null;
                    }
                }
            }
            return debugSessionClient;
        }
    }

    /**
     * Method will return filter for session activity debug notify operations.
     * <p/>
     * The filter is constructed the first time this method is called after the
     * debugging configuration has been set up.
     *
     * @return NdServiceSessionDebugFilter or null if debugging is not enabled
     */
    public NdServiceSessionDebugFilter getServiceSessionDebugFilter() {
        if (!debugFilterResolved) {
            if (config instanceof NdRulesServiceConfig) {
                // get debugging connection config settings
                NdRulesServiceDebugConfig debugCfg = ((NdRulesServiceConfig) config).getRulesServiceDebugConfig();
                // With debugging disabled or no filter factory the previous filter value is kept;
                // the flag is still set below, so the configuration is not consulted again until
                // resetService clears it.
                if (debugCfg != null && debugCfg.isDebuggingEnabled()) {
                    NdServiceSessionDebugFilterFactory filterFactory = debugCfg.getServiceSessionDebugFilterFactory();
                    if (filterFactory != null) {
                        serviceSessionDebugFilter = filterFactory.newServiceSessionDebugFilter(server, this);
                    }
                } // if do have settings for debugging
            } // if rules service config
            debugFilterResolved = true;
        }
        return serviceSessionDebugFilter;
    } // getServiceSessionDebugFilter

    /**
     * No bean is made without a factory in the configuration or without a server. With both, the
     * server must already have its own bean, otherwise a configuration exception is thrown; a new
     * bean is added as a plain service listener and then published.
     */
    private void createMgmtBean() {
        NdServiceMgmtBeanFactory mgmtBeanFactory = config.getServiceMgmtBeanFactory();
        if (mgmtBeanFactory != null && server != null) {
            if (((NdLocalServer) server).getServerMgmtBean() == null) {
                throw new NdConfigurationRuntimeException(NdStrings
                        .lookup("ServerMgmtBeanNotSet"));
            } else {
                mgmtBean = mgmtBeanFactory.newNdServiceManagementBean(
                    server, this);
                if (mgmtBean != null) {
                    addListener((NdServiceListener) mgmtBean, false); // don't add as managed or will get published
                    ((NdMgmtBeanBase) mgmtBean).publish();
                    ((NdLocalServer) server).getServerMgmtBean();
                } // if construct a mgmt bean
            } // if there is a parent mgmt bean
        } // if config has mgmt bean factory
    }

    /**
     * Always nulls the field, so logging monitors registered afterwards are only recorded and not
     * published.
     */
    private void disposeMgmtBean() {
        if (mgmtBean != null) {
            ((NdMgmtBean) mgmtBean).dispose();
        }
        mgmtBean = null;
    }

    public NdServiceMgmtBean getServiceMgmtBean() {
        return mgmtBean;
    }

    /**
     * Returns a new view each time; the registrations themselves live in sessionListeners and in
     * the real session manager.
     */
    public NdMonitoredServiceSessionManager getManagedMonitoredServiceSessionManager() {
        return new ManagedSessionManager();
    }

    private class ManagedSessionManager implements NdMonitoredServiceSessionManager {

        /**
         * The listener is recorded locally first, then added to the session manager, which must be
         * an NdMonitoredServiceSessionManager for the cast to succeed, and finally registered as a
         * lifecycle object.
         */
        public void addNdServiceSessionListener(NdServiceSessionListener s) {
            addSessionListener(s);
            ((NdMonitoredServiceSessionManager) getServiceSessionManager())
                .addNdServiceSessionListener(s);
            registerLifecycleObject(s);
        }

        /**
         * Local removal happens under the service lock, then removal from the session manager,
         * then the lifecycle roles; InterruptedException is wrapped in an unchecked exception.
         */
        public void removeNdServiceSessionListener(NdServiceSessionListener s) {
            synchronized(NdLocalService.this) {
                if(sessionListeners!=null)
                    sessionListeners.removeElement(s);
            }
            ((NdMonitoredServiceSessionManager) getServiceSessionManager())
                .removeNdServiceSessionListener(s);
            try {
                unregisterLifecycleObject(s);
            } catch(InterruptedException ex) {
                throw new NdWrappedRuntimeException( ex );
            }
        }
    }

    public NdInteractiveServiceSession getManagedIteractiveServiceSession(String[] sessionKeys) {
        return new ManagedInteractiveSession(sessionKeys);
    }

    /**
     * Managed view over one array of client context keys. Adding records the keys, attaches the
     * listener to each key or to the null key when the array is null, and registers its lifecycle
     * roles; removal uses the recorded keys rather than this view's own array.
     */
    private class ManagedInteractiveSession implements NdInteractiveServiceSession
    {
        String[] sessionKeys;
        public ManagedInteractiveSession(String[] sessionKeys) {
            this.sessionKeys = sessionKeys;
        }

        public void addNdServiceQuestionsListener(NdServiceQuestionsListener l) {
            registerQuestionsListener(l, sessionKeys);
            if (sessionKeys != null) {
                for (int i = 0; i < sessionKeys.length; i++) {
                    getInteractiveServiceSession(
                        sessionKeys[i]).addNdServiceQuestionsListener(l);
                }
            }
            else {
                getInteractiveServiceSession(
                    (String) null).addNdServiceQuestionsListener(l);
            }
            registerLifecycleObject(l);
        }

        public void removeNdServiceQuestionsListener(NdServiceQuestionsListener l) {
            unregisterQuestionsListener(l);
            try {
                unregisterLifecycleObject(l);
            } catch(InterruptedException ex) {
                throw new NdWrappedRuntimeException( ex );
            }
        }
    }

    public NdMonitoredServiceSession getManagedMonitoredServiceSession(String[] sessionKeys) {
        return new ManagedMonitoredSession( sessionKeys );
    }

    /**
     * Managed view for print and user-defined event listeners over one key array; the ForSessions
     * methods accept a key array other than the one the view was built with.
     */
    private class ManagedMonitoredSession implements NdMonitoredServiceSession
    {
        String[] sessionKeys;
        public ManagedMonitoredSession(String[] sessionKeys) {
            this.sessionKeys = sessionKeys;
        }

        public void addNdServicePrintListener(NdServicePrintListener spl)
        {
            addPrintListenerForSessions(spl, sessionKeys);
        }

        /**
         * Records the keys first, so that removePrintListeners and unregisterPrintListener can
         * find them, then attaches to each router entry, then registers the lifecycle roles.
         */
        public void addPrintListenerForSessions(NdServicePrintListener spl, String[] sessionKeys)
        {
            registerPrintListener(spl, sessionKeys);
            if (sessionKeys != null) {
                for (int i = 0; i < sessionKeys.length; i++) {
                    getMonitoredServiceSession(
                        sessionKeys[i]).addNdServicePrintListener(spl);
                }
            } else {
                getMonitoredServiceSession(
                    (String) null).addNdServicePrintListener(spl);
            }
            registerLifecycleObject(spl);
        }

        public void removeNdServicePrintListener(NdServicePrintListener spl) {
            unregisterPrintListener(spl);
            try {
                unregisterLifecycleObject(spl);
            } catch(InterruptedException ex) {
                throw new NdWrappedRuntimeException( ex );
            }
        }

        public void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
            addUserDefinedEventListenerForSessions(l, sessionKeys);
        }

        /**
         * Same order as addPrintListenerForSessions: record the keys, attach to each key or to the
         * null key, then register the lifecycle roles.
         */
        public void addUserDefinedEventListenerForSessions(NdServiceUserDefinedEventListener l, String[] sessionKeys) {
            registerUserDefinedEventListener(l, sessionKeys);
            if (sessionKeys != null) {
                for (int i = 0; i < sessionKeys.length; i++) {
                    getMonitoredServiceSession(sessionKeys[i]).addNdServiceUserDefinedEventListener(l);
                }
            } else {
                getMonitoredServiceSession((String) null).addNdServiceUserDefinedEventListener(l);
            }
            registerLifecycleObject(l);
        }

        public void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener l) {
            unregisterUserDefinedEventListener(l);
            try {
                unregisterLifecycleObject(l);
            } catch(InterruptedException ex) {
                throw new NdWrappedRuntimeException( ex );
            }
        }

        public void addNdExceptionListener(NdExceptionListener l) {

        }

        public void removeNdExceptionListener(NdExceptionListener l) {

        }
    }

    public NdMonitoredServiceAgent getManagedMonitoredServiceAgent(String[] sessionKeys) {
        return new ManagedMonitoredAgent( sessionKeys );
    }

    /**
     * Managed view for agent listeners over one key array, with the same record, attach and
     * register order as the other managed views.
     */
    private class ManagedMonitoredAgent implements NdMonitoredServiceAgent
    {
        String[] sessionKeys;
        public ManagedMonitoredAgent(String[] sessionKeys) {
            this.sessionKeys = sessionKeys;
        }

        public void addNdServiceAgentListener(NdServiceAgentListener sal) {
            registerAgentListener(sal, sessionKeys);
            if (sessionKeys != null) {
                for (int i = 0; i < sessionKeys.length; i++) {
                    getMonitoredServiceAgent(sessionKeys[i]).addNdServiceAgentListener(sal);
                }
            } else {
                getMonitoredServiceAgent((String) null).addNdServiceAgentListener(sal);
            }
            registerLifecycleObject(sal);
        }

        public void removeNdServiceAgentListener(NdServiceAgentListener sal) {
            unregisterAgentListener(sal);
            try {
                unregisterLifecycleObject(sal);
            } catch(InterruptedException ex) {
                throw new NdWrappedRuntimeException( ex );
            }
       }
    }


    /**
     * Only rules configurations carry performance settings; for any other configuration both the
     * filter and the tracker config are cleared. With settings but no filter factory, the filter
     * keeps whatever value it had.
     */
    private void initializePerformanceGathering(NdServiceConfig config) {
        if (config instanceof NdRulesServiceConfig) {
            rulesPerfGatheringConfig = ((NdRulesServiceConfig) config).getRulesServicePerformanceGatheringConfig();
        } else {
            rulesPerfGatheringConfig = null;
        }

        if (rulesPerfGatheringConfig != null) {
            NdServiceSessionPerformanceGatheringFilterFactory filterFactory = 
                rulesPerfGatheringConfig.getServiceSessionPerformanceGatheringFilterFactory();
            if (filterFactory != null) {
                performanceGatheringFilter = filterFactory.
                    newServiceSessionPerformanceGatheringFilter(dispenser, this.config);
            }
            initializeScriptContextPerfConfig(rulesPerfGatheringConfig);

        } else {
            performanceGatheringFilter = null;
            scriptContextPerfConfig = null;
        }
    }

    /**
     * The tracker config exists only while at least one gathering category is enabled; the timer
     * class and the summary flags alone do not enable it. Any exception here is wrapped with the
     * FailureInitializingPerfTrackerConfig message.
     */
    private void initializeScriptContextPerfConfig(NdRulesServicePerformanceGatheringConfig rulesPerfGatheringConfig) {
        try {
            if (isPerformanceGatheringEnabled(rulesPerfGatheringConfig)) {
                String timerClassName = rulesPerfGatheringConfig.getTimerClass();
                
                scriptContextPerfConfig = new NdScriptContextPerformanceTrackerConfigBase(
                    timerClassName,
                    rulesPerfGatheringConfig.isRuleflowPerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isFunctionalItemPerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isRulePerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isStatementPerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isObjectPerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isPropertyPerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isExternalAccessPerformanceGatheringEnabled(),
                    rulesPerfGatheringConfig.isStaticSummaryIncluded(),
                    rulesPerfGatheringConfig.isDynamicSummaryIncluded());
            } else {
                scriptContextPerfConfig = null;
            }
        } catch (Exception ex) {
            throw new NdWrappedRuntimeException(NdStrings.lookup("FailureInitializingPerfTrackerConfig"), ex);
        }
    }
    
    /**
     * Sets the current filter on the service.
     * 
     */
    public void setServiceSessionPerformanceGatheringFilter(NdServiceSessionPerformanceGatheringFilter filter) {
        performanceGatheringFilter = filter;
    }
    
    public NdServiceSessionPerformanceGatheringFilter getServiceSessionPerformanceGatheringFilter() {
        return performanceGatheringFilter;
    }
    
    /**
     * Replacing the gathering config rebuilds the tracker config immediately but leaves the
     * session filter unchanged.
     */
    public void setRulesServicePerformanceGatheringConfig(NdRulesServicePerformanceGatheringConfig config) {
        rulesPerfGatheringConfig = config;
        initializeScriptContextPerfConfig(rulesPerfGatheringConfig);
    }
    
    public NdRulesServicePerformanceGatheringConfig getRulesServicePerformanceGatheringConfig() {
        return rulesPerfGatheringConfig;
    }
    
    /**
     * Only the seven category flags count. Example: statement gathering on by itself gives true,
     * while only the static and dynamic summary flags on gives false.
     */
    private boolean isPerformanceGatheringEnabled(NdRulesServicePerformanceGatheringConfig rulesPerfGatheringConfig) {
        boolean enabled = false;
        if (rulesPerfGatheringConfig != null) {
            enabled = rulesPerfGatheringConfig.isExternalAccessPerformanceGatheringEnabled() ||
                      rulesPerfGatheringConfig.isFunctionalItemPerformanceGatheringEnabled() ||
                      rulesPerfGatheringConfig.isObjectPerformanceGatheringEnabled() ||
                      rulesPerfGatheringConfig.isPropertyPerformanceGatheringEnabled() ||
                      rulesPerfGatheringConfig.isRuleflowPerformanceGatheringEnabled() ||
                      rulesPerfGatheringConfig.isRulePerformanceGatheringEnabled() ||
                      rulesPerfGatheringConfig.isStatementPerformanceGatheringEnabled();
          }
          return enabled;
    }
    
    // Returns the tracker config only while gathering is enabled, either through the
    // performance bean manager or through the current service configuration
    public NdScriptContextPerformanceTrackerConfig getScriptContextPerformanceTrackerConfig() {
        // A null tracker config always yields null. Without an enabled bean manager the service
        // configuration is consulted again through a cast to NdRulesServiceConfig, so the result
        // follows the configuration's current flags.
        NdScriptContextPerformanceTrackerConfig result = null;
        if (scriptContextPerfConfig != null) {
            if (perfBeanManager != null && perfBeanManager.isEnabled()) {
                result = scriptContextPerfConfig;
            } else {
                NdRulesServicePerformanceGatheringConfig config = 
                    ((NdRulesServiceConfig) this.config).getRulesServicePerformanceGatheringConfig();
                if (isPerformanceGatheringEnabled(config)) {
                    result = scriptContextPerfConfig;
                }
            }
        }
        return result;
    }
    
    public void setRuleServiceSessionPerformanceBeanManager(NdRuleServiceSessionPerformanceBeanManager mgr) {
        this.perfBeanManager = mgr;
    }
    
    public NdRuleServiceSessionPerformanceBeanManager getRuleServiceSessionPerformanceBeanManager() {
        return perfBeanManager;
    }
    
    /**
     * Empty private class whose only use is as the monitor object for resetService under the ALLOW
     * policy.
     */
    private static class ResetLock {
        ResetLock() {}
    }

}
