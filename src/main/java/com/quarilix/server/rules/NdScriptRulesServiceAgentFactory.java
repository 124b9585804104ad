package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.base.InitialStateHolder;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdAsyncLocalServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdClassLoadingContext;

/**
 * NdScriptRulesServiceAgentFactory is an implementation of the {@link NdServiceAgentFactory} interface used for creating
 * agents for a script rules service.
 */
public class NdScriptRulesServiceAgentFactory implements NdServiceAgentFactory, NdAsyncLocalServiceAgentFactory, NdRunnableStoppable {
    private NdServiceAgentFactoryFactory factoryFactory;
    private AsyncServiceAgentFactoryThread agentFactoryThread;
    /**
     * The rules agent is built on the first acquireAgent call and shared by every service agent
     * created after that, until disposeFactory or factoryReset releases it.
     */
    private NdServerRulesAgent rulesAgent;
    /**
     * This holds the first load failure, so later calls fail at once without trying the load
     * again.
     */
    private NdServerException startupException;
    /**
     * This is true only for the constructor without an execution name, which leaves executionName
     * null.
     */
    private boolean useSystemScript;
    private String executionName;
    private InitialStateHolder sessionStateProviderFactory;
    private NdServiceSessionInitialStateProvider sessionStateProvider;


    /**
     * Constructor.<br>
     * @param factoryFactory the associated service agent factory factory used to create the service agent factory
     * @param agentDispenser the agent dispenser that this factory shall supply with agents
     */
    public NdScriptRulesServiceAgentFactory(NdServiceAgentFactoryFactory factoryFactory, NdServiceAgentDispenser agentDispenser) {
        this.factoryFactory = factoryFactory;
        // The dispenser must be an NdLocalServiceAgentDispenser; any other kind fails this cast.
        agentFactoryThread = new AsyncServiceAgentFactoryThread(NdStrings.formatOne("RulesAgentFactoryThread", agentDispenser), (NdLocalServiceAgentDispenser) agentDispenser, this);
        executionName = null;
        useSystemScript = true;
        rulesAgent = null;
        startupException = null;
        // The thread is started last, after every field is assigned, because it is handed this
        // factory.
        start();
    }

    /**
     * Constructor.<br>
     * @param factoryFactory the associated service agent factory factory used to create the service agent factory
     * @param agentDispenser the agent dispenser that this factory shall supply with agents
     * @param executionName the execution name passed on to each created agent
     */
    public NdScriptRulesServiceAgentFactory(NdServiceAgentFactoryFactory factoryFactory, NdServiceAgentDispenser agentDispenser, String executionName) {
        this.factoryFactory = factoryFactory;
        agentFactoryThread = new AsyncServiceAgentFactoryThread(NdStrings.formatOne("RulesAgentFactoryThread", agentDispenser), (NdLocalServiceAgentDispenser) agentDispenser, this);
        this.executionName = executionName;
        useSystemScript = false;
        rulesAgent = null;
        startupException = null;
        start();
    }

    /**
     * One provider is kept per factory and released in disposeFactory. Each service agent gets its
     * own provider in instantiateAgent.
     */
    private void initSessionStateProvider(NdServiceConfig config) {
        sessionStateProviderFactory = NdServiceConfig.createServiceSessionInitialStateProviderFactory(config);
        if (sessionStateProviderFactory != null) {
            sessionStateProvider = sessionStateProviderFactory.createStateProvider();
        }
    }

    private NdServiceAgent acquireAgent(NdServiceConfig config) throws NdServerException {
        NdScriptRulesServiceAgent agent;
        // The factory lock is held for the whole load, so only one thread builds the shared rules
        // agent while the others wait for it.
        synchronized (this) {
            // An earlier failure is rethrown without another attempt until disposeFactory or
            // factoryReset clears it.
            if (startupException != null) {
                throw startupException;
            }

            NdRulesServiceAgentFactoryFactory agentFactoryFactory;
            NdRulesProjectLoader rulesProjectLoader;
            NdRulesServiceConfig rulesServiceConfig;
            NdRulesProjectLoaderFactory rulesProjectLoaderFactory;
            // The config must be an NdRulesServiceConfig.
            rulesServiceConfig = (NdRulesServiceConfig) config;
            rulesProjectLoader = null;

            try {
                // Only the first call, or the first call after a reset, loads and compiles the
                // project. Later calls reuse rulesAgent.
                if (rulesAgent == null) {
                    NdServerRulesAgent newRulesAgent;
                    NdProjectResource rulesProject;
                    NdSerializedRulesProjectLoaderFactory serProjFactory;

                    newRulesAgent = null;
                    rulesProject = null;

                    agentFactoryFactory = rulesServiceConfig.getRulesServiceAgentFactoryFactory();
                    NdClassLoadingContext classLoadingContext;
                    classLoadingContext = agentFactoryThread.getDispenser().getClassLoadingContext();
                    boolean remoteDebuggingEnabled;
                    NdRulesServiceDebugConfig agentDebugConfig;

                    remoteDebuggingEnabled = false;
                    agentDebugConfig = rulesServiceConfig.getRulesServiceDebugConfig();
                    if (agentDebugConfig != null) {
                        remoteDebuggingEnabled = agentDebugConfig.isDebuggingEnabled();
                    }
                    rulesProjectLoaderFactory = null;
                    // The source is chosen in this order: a serialized agent from the factory
                    // factory, then its project loader factory, then a file loader on the
                    // configured project.
                    if (agentFactoryFactory != null) {
                        serProjFactory = agentFactoryFactory.getSerializedRulesProjectLoaderFactory();
                        if (serProjFactory != null) {
                            // serialized rules come as a ready agent, no rules project loader is used
                            newRulesAgent = serProjFactory.newSerializedRulesProjectLoader(config).getSerializedAgent(classLoadingContext);
                            // A serialized agent is used as it comes, so a config that asks for
                            // remote debugging fails rather than running without it.
                            if (remoteDebuggingEnabled && !newRulesAgent.isRemoteDebuggingEnabled()) {
                                throw new NdServerRuntimeException(NdStrings.formatOne("RemoteDebugModeMismatch", config.getName()));
                            }
                            newRulesAgent.setBuiltInsExecutionSupportFactory(new RulesEngineFactory());
                        }
                        else {
                            rulesProjectLoader = null;
                            rulesProjectLoaderFactory = agentFactoryFactory.getRulesProjectLoaderFactory();
                            if (rulesProjectLoaderFactory != null) {
                                rulesProjectLoader = rulesProjectLoaderFactory.newRulesProjectLoader(config);
                            }
                            else {
                                rulesProjectLoader = new NdRulesProjectFileLoader(config, rulesServiceConfig.getProject());
                            }
                            if (rulesProjectLoader != null) {
                                rulesProject = rulesProjectLoader.getRulesProject(classLoadingContext);
                            }
                        }
                    }
                    else {
                        rulesProjectLoader = new NdRulesProjectFileLoader(config, rulesServiceConfig.getProject());
                        if (rulesProjectLoader != null) {
                            rulesProject = rulesProjectLoader.getRulesProject(classLoadingContext);
                        }
                    }
                    // Only a project that was loaded still needs an agent built; a serialized
                    // agent skips creation and compilation.
                    if (newRulesAgent == null) {
                        if (rulesProject == null) {
                            throw new NdServerRuntimeException(NdStrings.getString("ProjectLoaderReturnedNullProject"));
                        }
                        try {
                            newRulesAgent = NdServerRulesAgent.createServerRulesAgent(rulesProject);
                            newRulesAgent.setJavaCompilerSelectOrder(config.getJavaCompilerSelectOrder());
                            newRulesAgent.setBuiltInsExecutionSupportFactory(new RulesEngineFactory());
                            // The mapping level is set only when a loader factory is present, to 1
                            // for all properties and 0 otherwise. With the file loader, the
                            // agent's own default is kept.
                            if (rulesProjectLoaderFactory != null) {
                                if (rulesProjectLoaderFactory.isMapAllPropertiesEnabled()) {
                                    newRulesAgent.setPropertyMappingLevel(1);
                                }
                                else {
                                    newRulesAgent.setPropertyMappingLevel(0);
                                }
                            }
                            // Remote debugging takes precedence, and compiled trace is turned on
                            // only when debugging is off.
                            if (remoteDebuggingEnabled) {
                                newRulesAgent.setRemoteDebuggingEnabled(true);
                            }
                            else {
                                if (rulesServiceConfig.getRulesServiceTraceConfig() != null) {
                                    if (rulesServiceConfig.getRulesServiceTraceConfig().isCompiledTraceEnabled()) {
                                        newRulesAgent.setNativeTraceEnabled(true);
                                    }
                                }
                            }
                            newRulesAgent.setUseSystemScript(useSystemScript);
                            // The order matters here. The options above are set before
                            // loadProject, configureAgent sees a loaded project, and compile comes
                            // last.
                            newRulesAgent.loadProject();

                            configureAgent(newRulesAgent, rulesServiceConfig);
                            newRulesAgent.compile();
                        } catch (NdResourceException e) {
                            throw new NdServerRuntimeException(NdStrings.formatOne("FailureInitializingAgent", rulesProject.getLocation()), e);
                        } catch (NdCompilationException e) {
                            throw new NdServerRuntimeException(NdStrings.formatTwo("FailureCompilingAgent", rulesProject.getLocation(), e.fullMessage()), e);
                        } catch (Exception e) {
                            throw new NdServerRuntimeException(NdStrings.formatOne("FailureInitializingAgent", rulesProject.getLocation()), e);
                        }
                    }
                    // The factory holds its own reference, which is released by disposeFactory, by
                    // factoryReset or on failure below. Each service agent acquires another.
                    newRulesAgent.acquire();
                    rulesAgent = newRulesAgent;
                    String agentDescDefault;
                    agentDescDefault = rulesServiceConfig.executionEnvironmentDescriptorOverride();
                    if (agentDescDefault == null) {
                        // This default descriptor is used when the config gives no override.
                        agentDescDefault = "nd.server.rules";
                    }
                    rulesAgent.setExecutionEnvironmentDescriptor(agentDescDefault);
                    initSessionStateProvider(config);
                }
                // This runs on every call, including calls that reuse the cached rulesAgent.
                agent = instantiateAgent(agentFactoryThread.getDispenser(), rulesServiceConfig, rulesAgent, executionName);
            } catch (Exception e) {
                // The failure is cached so every later call fails the same way. If the shared
                // agent is already set, for example when instantiateAgent fails, it is released so
                // that the next load after a reset rebuilds it.
                startupException = new NdServerException(e);
                if (rulesAgent != null) {
                    rulesAgent.release();
                    rulesAgent = null;
                }
                throw startupException;
            }
        }
        return agent;
    }

    /**
     * Creates a new local service agent with the given configuration when the dispenser that this factory serves is
     * running out of agents to contend for.<br>
     * @param config the rules service configuration to use when creating a rules service agent
     * @return the newly created rules service agent
     */
    @Override
    public NdServiceAgent createAgent(NdServiceConfig config) {
        NdServiceAgent serviceAgent;
        serviceAgent = null;
        try {
            serviceAgent = acquireAgent(config);
        } catch (NdServerException e) {
            // A failure never leaves this method; the caller gets an NdCorruptedRulesServiceAgent
            // that carries the exception instead.
            serviceAgent = new NdCorruptedRulesServiceAgent(e);
        }
        return serviceAgent;
    }

    /**
     * A method meant to be overridden in order to perform custom agent configuration upon a newly created agent
     * before it is compiled. Note that at the time this is called, the agent is already loaded but not yet compiled.<br>
     * @param rulesAgent the agent about to be configured
     * @param ruleServiceConfig the rules service configuration used to configure the new agent
     */
    protected void configureAgent(NdRuleAgent rulesAgent, NdRulesServiceConfig ruleServiceConfig) {

    }

    /**
     * Instantiates the script service agent on the given rules agent and configures it.<br>
     * @param agentFactory the dispenser that this new service agent is configured with
     * @param rulesServiceConfig the rules service configuration to use for configuring the created agent
     * @param agent the rules agent instance (NdServerRulesAgent) to be used by the created script service agent
     * @param execName the execution name to configure the created agent with
     * @return the newly created script service agent
     */
    protected NdScriptRulesServiceAgent instantiateAgent(NdServiceAgentDispenser agentFactory, NdRulesServiceConfig rulesServiceConfig, NdServerRulesAgent agent, String execName) {
        // The new service agent acquires its own reference on the shared rules agent.
        NdScriptRulesServiceAgent agentInMade = new NdScriptRulesServiceAgent(agent);
        synchronized (agentInMade) {
            // Each service agent gets a fresh state provider, separate from the one held in
            // sessionStateProvider.
            if (sessionStateProviderFactory != null) {
                agentInMade.setServiceSessionInitialStateProvider(sessionStateProviderFactory.createStateProvider());
            }
            else {
                agentInMade.setServiceSessionInitialStateProvider(null);
            }
            agentInMade.configure(agentFactory, rulesServiceConfig, execName);
        }
        return agentInMade;
    }

    @Override
    public void disposeAgent(NdServiceAgent agent) {
        agentFactoryThread.disposeAgent(agent);
    }

    /**
     * Returns true if the factory should be recreated, which is the case when the project loader factory reports
     * that the underlying rules project has changed.<br>
     * @return true if the underlying rules project has changed
     */
    @Override
    public boolean shouldFactoryBeReset() {
        NdRulesServiceAgentFactoryFactory rulesFactoryFactory;
        NdSerializedRulesProjectLoaderFactory serProjLoaderFactory;
        NdRulesProjectLoaderFactory rulesProjLoaderFactory;
        boolean hasChanged;

        hasChanged = false;
        // factoryFactory must be an NdRulesServiceAgentFactoryFactory.
        rulesFactoryFactory = (NdRulesServiceAgentFactoryFactory) factoryFactory;
        if (rulesFactoryFactory != null) {
            serProjLoaderFactory = rulesFactoryFactory.getSerializedRulesProjectLoaderFactory();
            // When a serialized loader factory is present it decides alone, matching the source
            // order used in acquireAgent.
            if (serProjLoaderFactory != null) {
                hasChanged = serProjLoaderFactory.hasChanged();
            }
            else {
                rulesProjLoaderFactory = rulesFactoryFactory.getRulesProjectLoaderFactory();
                if (rulesProjLoaderFactory != null) {
                    hasChanged = rulesProjLoaderFactory.hasChanged();
                }
            }
        }
        return hasChanged;
    }

    /**
     * Resets the factory through its factory thread.<br>
     */
    @Override
    public void resetFactory() {
        agentFactoryThread.resetFactory();
    }

    /**
     * Releases the cached rules agent and session state provider and clears any startup failure.<br>
     */
    @Override
    public void disposeFactory() {
        synchronized (this) {
            // Clearing the stored failure and releasing the shared agent lets the next
            // acquireAgent load the project again from the start.
            startupException = null;
            if (sessionStateProvider != null) {
                sessionStateProvider.release();
                sessionStateProvider = null;
            }
            if (rulesAgent != null) {
                rulesAgent.release();
                rulesAgent = null;
            }
        }
    }

    @Override
    public void createAgents(int numAgents) {
        agentFactoryThread.createAgents(numAgents);
    }

    /**
     * Performs a reset on the factory and that is done by the factory itself.<br>
     */
    @Override
    public void factoryReset() {
        // This is the same cleanup as disposeFactory, so the next acquireAgent reloads the
        // project.
        synchronized (this) {
            startupException = null;
            if (sessionStateProvider != null) {
                sessionStateProvider.release();
                sessionStateProvider = null;
            }
            if (rulesAgent != null) {
                rulesAgent.release();
                rulesAgent = null;
            }
        }
    }

    /**
     * Does nothing; the work is done by the factory thread.<br>
     */
    public void run() {
    }

    /**
     * Starts the factory running.
     */
    @Override
    public void start() {
        agentFactoryThread.start();
    }

    /**
     * Stops the factory thread, if there is one.<br>
     * @param waitForStop true if it is desired to have the stopRunning call block until the running thread finishes
     * @throws InterruptedException if the calling thread is interrupted, then the run method might still be executing
     */
    @Override
    public void stopRunning(boolean waitForStop) throws InterruptedException {
        if (agentFactoryThread != null)
        {
            agentFactoryThread.stopRunning(waitForStop);
        }
    }

    /**
     * Stops the factory thread, if there is one.<br>
     * @throws InterruptedException if the calling thread is interrupted, then the run method might still be executing
     */
    @Override
    public void stopRunning() throws InterruptedException {
        if (agentFactoryThread != null)
        {
            agentFactoryThread.stopRunning();
        }
    }

    /**
     * Aborts the factory thread, if there is one.
     * @throws InterruptedException if the calling thread is interrupted, then the run method might still be executing
     */
    @Override
    public void abortRunning() throws InterruptedException {
        if (agentFactoryThread != null)
        {
            agentFactoryThread.abortRunning();
        }
    }

    /**
     * Aborts the factory thread, if there is one.<br>
     * @param waitForAbort true if it is desired to have the abortRunning call block until the running thread actually aborts
     * @throws java.lang.InterruptedException if the calling thread is interrupted, then the run method might still be executing
     */
    @Override
    public void abortRunning(boolean waitForAbort) throws InterruptedException {
        if (agentFactoryThread != null)
        {
            agentFactoryThread.abortRunning(waitForAbort);
        }
    }

    @Override
    public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
        agentFactoryThread.setRuntimeExceptionHandler(handler);
    }

    /**
     * Notification before the run begins; nothing to do here.
     */
    @Override
    public void notifyBeginRun() {
    }

    /**
     * Notification at the end of the run; disposes the factory.<br>
     */
    @Override
    public void notifyEndRun() {
        // Ending the run releases the factory's reference on the shared rules agent and its state
        // provider.
        disposeFactory();
    }
}
