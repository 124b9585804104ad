/*
 * Shares one local server among all deployments whose configuration keys are equal, through a
 * static registry that maps each key to a reference-counted entry. Public accessors reach the
 * server through getLocalServer, getLocalServerInternal and getServerEntry, and the first access
 * runs initialize(). initialize() either joins an existing entry (adding one reference) or loads,
 * validates and creates a server registered with one reference. Each attached deployment adds one
 * agent to every container-controlled service, and release removes that agent and drops the
 * reference. The server is shut down only when the count reaches zero and some deployment asked
 * for shutdown.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdManagedServer;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServerStatistics;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.ServerReference;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.server.local.NdStringBufferServerConfigFactory;
import com.quarilix.server.local.NdURLServerConfigFactory;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides a base implementation for server deployments.  Deployments with
 * the same configuration key share one local server, which is reference
 * counted across those deployments.
 */
public abstract class NdServerDeploymentBase extends NdManagedComponent implements NdServer, Cloneable {

    /**
     * Leaves deploymentState null, so getKey returns null and every registry access throws until
     * setServerDeploymentContext attaches a context.
     */
    protected NdServerDeploymentBase() {
    }

    /**
     * Attaching may join an already registered server for the same key at once, so the instance
     * can be initialized when the constructor returns.
     */
    protected NdServerDeploymentBase(Object configKey, NdServerConfigFactory configFactory) throws NdLocalServerException {
        this();
        setServerDeploymentContext(new NdDefaultServerDeploymentContext(configKey, configFactory));
    }

    protected NdServerDeploymentBase(Object configKey, String urlName) throws NdLocalServerException {
        this(configKey, urlName, null);
    }

    /**
     * The two-argument URL form passes a null context array through this constructor.
     */
    protected NdServerDeploymentBase(Object configKey, String urlName, Object[] configContext) throws NdLocalServerException {
        this(configKey, new NdURLServerConfigFactory(urlName, configContext));
    }

    protected NdServerDeploymentBase(Object configKey, StringBuffer serverConfigXml) throws NdLocalServerException {
        this(configKey, serverConfigXml, null);
    }

    /**
     * The two-argument buffer form passes a null context array through this constructor.
     */
    protected NdServerDeploymentBase(Object configKey, StringBuffer serverConfigXml, Object[] configContext) throws NdLocalServerException {
        this(configKey, new NdStringBufferServerConfigFactory(serverConfigXml, configContext));
    }

    /**
     * The new DeploymentState reads the key from the context straight away, so a null key fails
     * here rather than at first use.
     */
    protected void setServerDeploymentContext(NdServerDeploymentContext serverDeploymentContext) throws NdLocalServerException {
        attachState(new DeploymentState(serverDeploymentContext));
    }

    protected NdServerDeploymentBase cloneServerDeployment() throws NdLocalServerException {
        NdServerDeploymentBase clone;
        try {
            // The shallow copy carries over this instance's flags, cached id and state, so the
            // clone would otherwise appear initialized without holding a registry reference of its
            // own.
            clone = (NdServerDeploymentBase) super.clone();
        }
        catch (CloneNotSupportedException colt) {
            // should never get here
            throw new InternalError(colt.toString());
        }
        // wipe out transient field state
        clone.resetState();
        // The clone shares this DeploymentState object, and if a server is registered for the key
        // it takes its own reference and adds its own agents.
        clone.attachState(deploymentState);
        return clone;
    }

    public NdLocalServer getLocalServer() {
        try {
            return getLocalServerInternal();
        }
        catch (NdLocalServerException exc) {
            // The checked failure is rethrown unchecked, tagged with this deployment's server id.
            throw new NdLocalServerRuntimeException(getServerId(), NdStrings.getMessage("ErrorInitializingServer"), exc);
        }
    }

    public void setServiceClassLoadingContext(String serviceName, NdClassLoadingContext classLoadingContext) throws NdLocalServerException {
        getLocalServerInternal().setServiceClassLoadingContext(serviceName, classLoadingContext);
    }

    public NdServiceManager getServiceManager() {
        // Like most accessors here, the call to the local server is bracketed by prepareTxContext
        // and validateTxContext.
        prepareTxContext();
        NdServiceManager serviceManager = getLocalServer().getServiceManager();
        validateTxContext();
        return serviceManager;
    }

    public NdService getService(String serviceName) {
        prepareTxContext();
        NdService service = getLocalServer().getService(serviceName);
        validateTxContext();
        return service;
    }

    public String[] getServiceNames() {
        prepareTxContext();
        String[] serviceNames = getLocalServer().getServiceNames();
        validateTxContext();
        return serviceNames;
    }

    public NdServerId getServerId() {
        // The id taken from the live server is preferred. Until then the fallback is the state's
        // id (configuration name or key text), or a placeholder when no state is attached, and the
        // fallback is not cached here.
        NdServerId serverId = cachedServerId;
        if (serverId == null) {
            if (deploymentState == null) {
                serverId = new NdServerId(NdStrings.getMessage("UnspecifiedServerConfig"));
            }
            else {
                serverId = deploymentState.getServerId();
            }
        }
        return serverId;
    }

    public NdServerStatistics getStatistics() {
        prepareTxContext();
        NdServerStatistics statistics = getLocalServer().getStatistics();
        validateTxContext();
        return statistics;
    }

    public void garbageCollect() {
        prepareTxContext();
        System.gc();
        System.runFinalization();
        validateTxContext();
    }

    public long getUsedMemory() {
        prepareTxContext();
        Runtime rt = Runtime.getRuntime();
        // Two separate reads, so the result is approximate; for example, a 256 MB total with 96 MB
        // free gives 160 MB used.
        long used = rt.totalMemory() - rt.freeMemory();
        validateTxContext();
        return used;
    }

    public long getFreeMemory() {
        prepareTxContext();
        long free = Runtime.getRuntime().freeMemory();
        validateTxContext();
        return free;
    }

    public long getTotalMemory() {
        prepareTxContext();
        long total = Runtime.getRuntime().totalMemory();
        validateTxContext();
        return total;
    }

    public String getSystemPropertiesList() {
        prepareTxContext();
        String list = NdDeploymentSupport.getSystemPropertiesList();
        validateTxContext();
        return list;
    }

    /**
     * Hook called during initialization once the deployment has obtained
     * its local server.
     */
    protected void initializeServer(NdLocalServer server) throws NdServerDeploymentInitializationException {
    }

    public void initialize() throws NdLocalServerException {
        try {
            // re-entered from addAgentServices() while the server is being set up
            if (initializing && Thread.holdsLock(this)) {
                return;
            }
            prepareTxContext();
            // Double-checked on the volatile flag, so callers after initialization skip the
            // monitor.
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        initializing = true;
                        boolean acquired = false;
                        try {
                            NdLocalServer server;
                            // Holding the registry lock across lookup, creation and put ensures
                            // two deployments with the same key cannot both create a server; the
                            // second finds the first one's entry.
                            synchronized (servers) {
                                server = acquireServer();
                                if (server == null) {
                                    // Reached only when no entry exists. A failure from here to
                                    // the put leaves nothing registered and acquired false, so the
                                    // finally block has nothing to undo.
                                    NdServerConfig config = deploymentState.resolveServerConfig();
                                    shutdownOnZeroRefCount = config.getShutdownOnZeroRefCount();
                                    validateServerConfiguration(config);
                                    server = createServer(config);
                                    // The new entry starts with a count of one, which is this
                                    // deployment's reference.
                                    servers.put(getRegistryKey(), new ServerEntry(server));
                                }
                            }
                            // From here on this deployment holds a registry reference that a
                            // failure must give back.
                            acquired = true;
                            cachedServerId = server.getServerId();
                            // The entry is already registered, so the re-entrant path through
                            // getServerEntry finds it after the guard at the top returns.
                            addAgentServices();
                            // A failure in the subclass hook rolls back the agents and the
                            // reference in the finally block.
                            initializeServer(server);
                            initialized = true;
                        }
                        finally {
                            if (!initialized && acquired) {
                                // give back the agents and the reference taken above, so a
                                // retry starts from the same counts
                                try {
                                    // This only acts if addAgentServices got as far as setting
                                    // agentsAdded.
                                    removeAgentServices();
                                }
                                finally {
                                    synchronized (servers) {
                                        ((ServerEntry) servers.get(getRegistryKey())).refCount--;
                                    }
                                }
                            }
                            // Cleared on every path, so later calls from this thread are not
                            // mistaken for re-entry.
                            initializing = false;
                        }
                    }
                }
            }
            validateTxContext();
        }
        catch (RuntimeException e) {
            // Unchecked failures are rewrapped with the server id, while a checked
            // NdLocalServerException passes through unchanged.
            throw new NdServerDeploymentInitializationException(getServerId(), e);
        }
    }

    /**
     * Hook run only before creating a new server, never when joining an existing one; the default
     * accepts any configuration.
     */
    protected void validateServerConfiguration(NdServerConfig config) throws NdInvalidServerConfigurationException {
    }

    /**
     * Called with the registry lock held and only when no server is registered for the key; the
     * result is registered with a count of one.
     */
    protected abstract NdLocalServer createServer(NdServerConfig config) throws NdLocalServerException;

    public void resetDeploymentService(String serviceName) throws NdLocalServerException {
        prepareTxContext();
        getLocalServer().resetService(serviceName);
        validateTxContext();
    }

    public void shutdownDeployment() throws NdServerException {
        prepareTxContext();
        // Only an initialized deployment holds a reference to release.
        if (initialized) {
            try {
                removed();
            }
            catch (NdServerRuntimeException exc) {
                // removed() wraps the checked exception, so it is unwrapped here to give the
                // caller the original NdServerException.
                Throwable source = exc.getSourceThrowable();
                if (source instanceof NdServerException) {
                    throw (NdServerException) source;
                }
                throw exc;
            }
        }
        validateTxContext();
    }

    public void shutdown() throws NdServerException {
        // This marks the shared entry for shutdown, but the server stops only once every
        // deployment sharing the key has released and the count reaches zero.
        shutdownOnZeroRefCount = true;
        shutdownDeployment();
    }

    public NdServerConfig getServerConfig() throws NdLocalServerException {
        // This never triggers initialization. Before attach or after shutdown, the configuration
        // comes from the deployment state, which loads it from the context once and then caches
        // it.
        NdLocalServer server = tryGetLocalServer();
        NdServerConfig config;
        if (server == null) {
            config = deploymentState.resolveServerConfig();
        }
        else {
            config = server.getServerConfig();
        }
        return config;
    }

    public NdMonitoredServer getLocalMonitoredServer() throws NdLocalServerException {
        return getLocalServerInternal();
    }

    public NdMonitoredServiceManager getLocalMonitoredServiceManager() throws NdLocalServerException {
        return (NdMonitoredServiceManager) getLocalServerInternal().getServiceManager();
    }

    public NdMonitoredService getLocalMonitoredService(String serviceName) throws NdLocalServerException {
        return (NdMonitoredService) getLocalServerInternal().getService(serviceName);
    }

    public NdMonitoredServiceSessionManager getLocalMonitoredServiceSessionManager(String serviceName) throws NdLocalServerException {
        // The casts require the named service to be a managed service whose session manager is
        // monitored.
        return (NdMonitoredServiceSessionManager) ((NdManagedService) getLocalServerInternal().getService(serviceName)).getServiceSessionManager();
    }

    public NdMonitoredSystemOutStream getLocalMonitoredSystemOutStream() throws NdLocalServerException {
        return getLocalServerInternal();
    }

    public NdMonitoredSystemErrStream getLocalMonitoredSystemErrStream() throws NdLocalServerException {
        return getLocalServerInternal();
    }

    /**
     * Provides the default implementation for attachment of deployment state
     * to an instance of <B>NdLocalServer</B>.
     */
    void attachState(DeploymentState deploymentState) throws NdLocalServerException {
        synchronized (this) {
            if (shutDown) {
                // if we had been shutdown, come back from the dead as if
                // we had been deserialized anew.
                resetState();
            }
            else if (initialized) {

                // A live, initialized deployment cannot be rebound to other state.
                throw new NdServerDeploymentIllegalStateException(deploymentState.getServerId(), NdStrings.getMessage("ErrorAlreadyInitialized"));
            }

            this.deploymentState = deploymentState;
            // attach to an already registered server for this key, if any
            NdLocalServer server = acquireServer();
            if (server != null) {
                cachedServerId = server.getServerId();
                if (!initialized) {
                    // mark the server as initialized from this point of view
                    initialized = true;

                    // Adding the agent here lets removed() release this deployment's reference and
                    // agent just as for one set up through initialize(); initialized is already
                    // true, so getLocalServer does not re-enter initialize().
                    addAgentServices();
                }
            }
        }
    }

    DeploymentState getDeploymentState() {
        return deploymentState;
    }

    private void addAgentServices() throws NdLocalServerException {
        // getLocalServer goes through getServerEntry, so a registered entry for the key must
        // already exist.
        NdServerConfig serverConfig = ((NdManagedServer) getLocalServer()).getServerConfig();
        NdServiceConfig[] serviceConfigs = serverConfig.getServiceConfig();
        if (serviceConfigs != null) {
            for (int i = 0; i < serviceConfigs.length; i++) {
                // Each attached deployment adds one agent to every service configured with
                // CONTAINER_CONTROLLED_NUM_AGENTS. removeAgentServices() takes the same agent away
                // again.
                if (serviceConfigs[i].getNumAgents() == NdServiceConfig.CONTAINER_CONTROLLED_NUM_AGENTS) {
                    // The cast requires every container-controlled service to be a managed
                    // service.
                    NdManagedService managedService = (NdManagedService) getLocalServer().getService(serviceConfigs[i].getName());
                    managedService.addServiceAgents(1);
                }
            }
        }

        // Recording the addition ensures removeAgentServices takes agents away at most once for
        // each addition.
        agentsAdded = true;
    }

    private void removeAgentServices() throws NdLocalServerException {
        if (!agentsAdded) {
            // Agents were never added so don't attempt removal.
            return;
        }
        // Counts balance only if the same services are container-controlled now as when the agents
        // were added.
        NdServerConfig serverConfig = ((NdManagedServer) getLocalServer()).getServerConfig();
        NdServiceConfig[] serviceConfigs = serverConfig.getServiceConfig();
        if (serviceConfigs != null) {
            for (int i = 0; i < serviceConfigs.length; i++) {
                if (serviceConfigs[i].getNumAgents() == NdServiceConfig.CONTAINER_CONTROLLED_NUM_AGENTS) {
                    NdManagedService managedService = (NdManagedService) getLocalServer().getService(serviceConfigs[i].getName());
                    managedService.removeServiceAgents(1);
                }
            }
        }

        agentsAdded = false;
    }

    /**
     * Called when the server deployed under this deployment is removed.
     */
    protected void removed() {
        try {
            // The flag comes from the server configuration at acquire or create time, or is forced
            // true by shutdown().
            releaseServer(shutdownOnZeroRefCount);
        }
        catch (NdServerException exc) {
            throw new NdServerRuntimeException(exc);
        }
    }

    /**
     * Each registry entry holds the server handle shared by deployments with one key, the number
     * of attached deployments, free-form properties shared by them, and a sticky shutdown request.
     */
    private static class ServerEntry {
        public ServerReference serverHandle;
        public long refCount;
        public Hashtable properties;
        /**
         * Once any releasing deployment asks for shutdown this stays true, so the last release
         * shuts the server down even if it did not ask itself.
         */
        public boolean shutdownRequested;

        public ServerEntry(NdLocalServer server) {
            // Shutdown clears this handle to null, so deployments still holding it see the server
            // as gone.
            serverHandle = new ServerReference(server);
            refCount = 1L;
            properties = new Hashtable();
        }
    }

    /**
     * Returns the server configuration key of this deployment, or null if
     * none has been set.
     */
    public Object getKey() {
        // This is null both before any state is attached and after resetState.
        Object key = null;
        if (deploymentState != null)
            key = deploymentState.getConfigKey();
        return key;
    }

    /**
     * Every registry lookup needs a non-null key.
     */
    private Object getRegistryKey() throws NdServerDeploymentIllegalStateException {
        Object key = getKey();
        if (key == null)
            throw new NdServerDeploymentIllegalStateException(getServerId(), NdStrings.getMessage("ErrorKeyNotSet"));
        return key;
    }

    /**
     * Called from initialize with the registry lock held and from attachState; the nested lock is
     * re-entrant. It returns null and changes no count when no entry exists.
     */
    private NdLocalServer acquireServer() throws NdServerDeploymentAccessException {
        NdLocalServer server = null;
        Object key = getRegistryKey();
        synchronized (servers) {
            ServerEntry entry = (ServerEntry) servers.get(key);
            if (entry != null) {
                server = (NdLocalServer) entry.serverHandle.getServer();
                entry.refCount++;
                // grab shutdown setting
                NdServerConfig serverConfig = server.getServerConfig();
                // All deployments sharing a key use the first server's configuration rather than
                // loading their own, and the state drops its context.
                deploymentState.setServerConfig(serverConfig);
                shutdownOnZeroRefCount = serverConfig.getShutdownOnZeroRefCount();
            }
        }
        return server;
    }

    private void releaseServer(boolean shutdown) throws NdServerException {
        // Unlocked early exit after release; the re-check under the monitor ensures each attach
        // releases at most once.
        if (shutDown) {
            return;
        }
        NdServer oldServer = null;
        boolean submitForShutdown = false;
        try {
            // Locks are taken as this deployment's monitor, then the registry, the same order
            // initialize uses.
            synchronized (this) {
                if (shutDown) {
                    return;
                }
                synchronized (servers) {
                    Object key = getRegistryKey();
                    ServerEntry entry = (ServerEntry) servers.get(key);
                    if (entry != null) {
                        oldServer = entry.serverHandle.getServer();
                        try {
                            // The try/finally ensures the reference is dropped even if agent
                            // removal throws.
                            removeAgentServices();
                        }
                        finally {
                            entry.refCount--;
                            if (shutdown)
                                entry.shutdownRequested = true;
                            shutDown = true;
                            // Example: with two deployments the count is 2. The first release
                            // without shutdown leaves 1. The second release with shutdown reaches
                            // 0 with the request set, so the entry is removed and the server
                            // stopped. At 0 without any request, the entry stays registered and
                            // running for later deployments with the key.
                            if (entry.refCount == 0L) {
                                if (entry.shutdownRequested) {
                                    entry.serverHandle.setServer(null);
                                    servers.remove(key);
                                    submitForShutdown = true;
                                }
                            }
                        }
                    }
                    else {
                        // shouldn't get here, but we'll handle it anyway
                        shutDown = true;
                    }
                }
            }
        }
        finally {
            // The server is stopped only after both locks are released, so a slow shutdown does
            // not block other deployments' registry access.
            if (oldServer != null && submitForShutdown) {
                oldServer.shutdown();
            }
        }
    }

    private ServerEntry getServerEntry() throws NdServerDeploymentAccessException {
        try {
            // Access after this deployment has released is rejected until attachState resets it.
            if (shutDown) {
                throw new NdServerDeploymentIllegalStateException(getServerId(), NdStrings.getMessage("AttemptToAccessServerAfterShutdown"));
            }
            if (!initialized) {
                try {
                    // First access initializes lazily.
                    initialize();
                }
                catch (NdLocalServerException exc) {
                    if (exc instanceof NdServerDeploymentAccessException) {
                        throw (NdServerDeploymentAccessException) exc;
                    }
                    else {
                        throw new NdServerDeploymentInitializationException(getServerId(), exc);
                    }
                }
            }
            ServerEntry entry = (ServerEntry) servers.get(getRegistryKey());
            // The entry can be gone when the last deployment sharing the key has released with a
            // shutdown request.
            if (entry == null) {
                throw new NdServerDeploymentIllegalStateException(getServerId(), NdStrings.getMessage("AttemptToAccessServerAfterShutdown"));
            }
            return entry;
        }
        catch (RuntimeException e) {
            throw new NdServerDeploymentInitializationException(getServerId(), e);
        }
    }

    /**
     * Returns the shared handle to the local server.
     */
    protected ServerReference getServerHandle() throws NdLocalServerException {
        // The returned handle can later hold null once the shared server is shut down.
        return getServerEntry().serverHandle;
    }

    protected Object getServerProperty(Object name) throws NdLocalServerException {
        return getServerEntry().properties.get(name);
    }

    protected void setServerProperty(Object name, Object value) throws NdLocalServerException {
        // A null value deletes the property, since Hashtable rejects null values; properties are
        // shared by every deployment with the same key.
        if (value == null)
            getServerEntry().properties.remove(name);
        else
            getServerEntry().properties.put(name, value);
    }

    protected Enumeration getServerProperties() throws NdLocalServerException {
        // Keys are enumerated from the live shared table, so other deployments' updates can show
        // up during iteration.
        return getServerEntry().properties.keys();
    }

    /**
     * Unlike getLocalServerInternal, this never initializes or throws for shutdown; it returns
     * null when not attached, after release or when the entry is gone.
     */
    protected NdLocalServer tryGetLocalServer() {
        NdLocalServer server = null;
        if (!shutDown && initialized) {
            Object key;
            try {
                key = getRegistryKey();
            }
            catch (NdServerDeploymentIllegalStateException e) {
                throw new NdLocalServerRuntimeException(getServerId(), e);
            }
            ServerEntry entry = (ServerEntry) servers.get(key);
            if (entry != null) {
                server = (NdLocalServer) entry.serverHandle.getServer();
            }
        }
        return server;
    }

    protected NdLocalServer getLocalServerInternal() throws NdLocalServerException {
        NdLocalServer server = null;
        try {
            server = (NdLocalServer) getServerEntry().serverHandle.getServer();
        }
        catch (NdLocalServerException exc) {
            Class deploymentExceptionClass;
            try {
                // The exception class is looked up by name at run time; a failure whose chain
                // contains that class passes through, and any other is wrapped as an
                // initialization failure.
                deploymentExceptionClass = Class.forName(ACCESS_EXCEPTION_CLASS_NAME);
            }
            catch (ClassNotFoundException ignore) {
                throw new NdServerDeploymentInitializationException(getServerId(), ignore);
            }
            if (NdWrappedExceptionSupport.getMatchingSourceThrowable(exc, deploymentExceptionClass) == null) {
                throw new NdServerDeploymentInitializationException(getServerId(), exc);
            }
            else {
                throw exc;
            }
        }
        // A null server means the shared handle was cleared by shutdown after this deployment
        // looked up the entry.
        if (server == null) {
            throw new NdServerDeploymentIllegalStateException(getServerId(), NdStrings.getMessage("AttemptToAccessServerAfterShutdown"));
        }
        return server;
    }

    /**
     * This returns the instance to the unattached state so attachState may run again.
     */
    private void resetState() {
        cachedServerId = null;
        deploymentState = null;
        initialized = false;
        shutDown = false;
    }

    private static final String ACCESS_EXCEPTION_CLASS_NAME = "com.quarilix.server.deploy.NdServerDeploymentAccessException";

    /**
     * Id of the local server, once it is known.
     */
    private transient NdServerId cachedServerId;

    /**
     * This object is shared with clones made by cloneServerDeployment.
     */
    private transient DeploymentState deploymentState;

    /**
     * Static registry from configuration key to ServerEntry for all deployments of this class;
     * compound updates are made while holding its monitor.
     */
    private static final Hashtable servers = new Hashtable();

    /**
     * True only while initialize sets up the server inside this instance's monitor; together with
     * holdsLock it identifies re-entry by the same thread.
     */
    private transient boolean initializing;

    /**
     * Volatile so the unlocked fast-path checks see the value written inside the monitor.
     */
    private transient volatile boolean initialized;

    /**
     * Set once this deployment's reference has been released.
     */
    private transient volatile boolean shutDown;

    /**
     * Passed to releaseServer as the shutdown request when this deployment is removed.
     */
    private transient boolean shutdownOnZeroRefCount;

    /**
     * Guards against adding or removing this deployment's agents twice.
     */
    private transient boolean agentsAdded;

    /**
     * Serializable holder of the config key, the loading context, and the lazily loaded
     * configuration and id.
     */
    static class DeploymentState implements Serializable {
        DeploymentState(NdServerDeploymentContext deploymentContext) throws NdLocalServerException {
            context = deploymentContext;
            loadConfigKey(deploymentContext);
        }

        private void loadConfigKey(NdServerDeploymentContext deploymentContext) throws NdLocalServerException {
            // A new instance has no key yet, so this check only guards against repeat calls; a
            // null key is rejected.
            if (configKey != null) {
                throw new NdLocalServerException(getServerId(), NdStrings.getMessage("ErrorSettingKey"));
            }
            Object key = deploymentContext.getServerConfigKey();
            if (key == null) {
                throw new NdLocalServerException(getServerId(), NdStrings.getMessage("ErrorSettingNullKey"));
            }
            configKey = key;
        }

        public Object getConfigKey() {
            return configKey;
        }

        public NdServerConfig resolveServerConfig() throws NdLocalServerException {
            // The configuration is loaded from the context once, and the context is then dropped.
            // On failure it is kept, so a retry reloads; failures other than
            // NdLocalServerException are wrapped.
            if (serverConfig == null) {
                try {
                    serverConfig = context.getServerConfig();
                }
                catch (NdServerException exc) {
                    if (exc instanceof NdLocalServerException) {
                        throw (NdLocalServerException) exc;
                    }
                    else {
                        throw new NdLocalServerException(getServerId(), exc);
                    }
                }

                context = null;
            }

            return serverConfig;
        }

        void setServerConfig(NdServerConfig serverConfig) {
            // Used when joining an existing server: its configuration is adopted and this state's
            // own source is never loaded.
            this.serverConfig = serverConfig;
            this.context = null;
        }

        public NdServerId getServerId() {
            NdServerId id = serverId;
            // Computed once and cached: from the configuration name if loaded, otherwise from the
            // key text, so key "alpha" with no configuration gives id "alpha". A key-based id is
            // kept even after the configuration loads.
            if (id == null) {
                if (serverConfig != null) {
                    id = new NdServerId(serverConfig.getName());
                }
                else {
                    id = new NdServerId(String.valueOf(context.getServerConfigKey()));
                }
                serverId = id;
            }
            return id;
        }

        private NdServerDeploymentContext context;
        private Object configKey;
        private NdServerConfig serverConfig;
        private NdServerId serverId;
    }
}
