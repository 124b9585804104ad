/*
 * Creates asynchronous rules service agents for one dispenser, each running its work on its own
 * agent thread. A local factory thread, built and started in the constructor, handles the
 * factory's lifecycle. Creation picks the rules content in order: the serialized loader factory,
 * then the project loader factory, then a file loader over the configured project. It then takes
 * the service thread group and runtime exception handler from the dispenser and passes them, with
 * the content, to an instantiateAgent overload. That overload configures the agent and starts its
 * thread while holding the agent's lock. Creation failures are returned as corrupted agents.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.server.base.NdPersistableServiceAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.base.InitialStateHolder;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdAsyncLocalServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactoryThread;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdClassLoadingContext;

/**
 * An agent-based implementation of an asynchronous Service Agent Factory for Rules services. This factory creates
 * asynchronous agent-based Rule Service Agents for executing Rules Agent Service types.
 *
 * @see NdServiceAgentFactory
 * @see NdServiceAgentDispenser
 * @see NdAsyncAgentRulesServiceAgent
 * @see NdRulesServiceAgentFactoryFactory
 *
 */
public class NdAsyncAgentRulesServiceAgentFactory implements NdServiceAgentFactory, NdAsyncLocalServiceAgentFactory,
    NdRunnableStoppable
{
    /**
     * Read only by shouldFactoryBeReset; agent creation uses the factory factory held by each
     * config.
     */
    private NdServiceAgentFactoryFactory factoryFactory;
    private NdLocalServiceAgentFactoryThread factoryThread;


    public NdAsyncAgentRulesServiceAgentFactory(NdServiceAgentFactoryFactory factoryFactory,
                                                NdServiceAgentDispenser dispenser)
    {
        super();
        this.factoryFactory = factoryFactory;
        // The dispenser is cast to the local dispenser type, so any other type fails at
        // construction with a ClassCastException. The field must be assigned before start(), which
        // delegates to it.
        this.factoryThread = new NdLocalServiceAgentFactoryThread(NdStrings.formatOne("AsyncRulesAgentFactoryThread", //NON-NLS
                                                                                      dispenser),
                                                                  (NdLocalServiceAgentDispenser) dispenser,
                                                                  this);
        start();
    }


    /**
     * Builds, configures and starts an async agent. Every exception, including a bad config cast
     * or a runtime exception from instantiateAgent, is wrapped in an NdServerException for
     * createAgent.
     */
    private NdServiceAgent createAsyncRulesAgent(NdServiceConfig config)
        throws NdServerException
    {
        try
        {
            NdRulesServiceConfig rulesConfig = (NdRulesServiceConfig) config;

            NdRulesServiceAgentFactoryFactory rulesFactoryFactory = rulesConfig.getRulesServiceAgentFactoryFactory();

            NdServerRulesAgent rulesAgent = null;
            NdProjectResource rulesProject = null;


            NdClassLoadingContext classLoadingContext = factoryThread.getDispenser().getClassLoadingContext();
            // Loaders are tried in this order: the serialized loader factory, then the project
            // loader factory, then a file loader on rulesConfig.getProject(). With no factory
            // factory at all, only the file loader is used.
            if (rulesFactoryFactory != null)
            {
                NdSerializedRulesProjectLoaderFactory projectLoaderFactory = rulesFactoryFactory
                                                                                 .getSerializedRulesProjectLoaderFactory();

                if (projectLoaderFactory != null)
                {
                    rulesAgent = projectLoaderFactory.newSerializedRulesProjectLoader(config)
                                                     .getSerializedAgent(classLoadingContext);
                    // Only agents that come from the serialized path get a built-in execution
                    // support factory here.
                    rulesAgent.setBuiltInsExecutionSupportFactory(new ServerBuiltInsExecutionSupportFactory());
                }
                else
                {
                    NdRulesProjectLoader projectLoader = null;

                    NdRulesProjectLoaderFactory rulesProjectFactory = rulesFactoryFactory.getRulesProjectLoaderFactory();
                    if (rulesProjectFactory != null)
                    {
                        projectLoader = rulesProjectFactory.newRulesProjectLoader(config);
                    }
                    else
                    {
                        projectLoader = new NdRulesProjectFileLoader(config,
                                                                     rulesConfig.getProject());
                    }
                    if (projectLoader != null)
                    {
                        rulesProject = projectLoader.getRulesProject(classLoadingContext);
                    }
                }
            }
            else
            {
                NdRulesProjectLoader projectLoader = new NdRulesProjectFileLoader(config,
                                                                                  rulesConfig.getProject());
                if (projectLoader != null)
                {
                    rulesProject = projectLoader.getRulesProject(classLoadingContext);
                }
            }

            // The same dispenser that supplied the class loading context also supplies the thread
            // group and exception handler below.
            NdLocalServiceAgentDispenser dispenser = factoryThread.getDispenser();

            // Agent threads are placed in the parent of the dispenser's own thread group, which
            // must be an NdServiceThreadGroup. Any other type throws a ClassCastException here,
            // which is wrapped like the other creation failures.
            NdServiceThreadGroup serviceThreadGroup = (NdServiceThreadGroup) dispenser.getDispenserThreadGroup()
                                                                                       .getParent();
            // Each agent stores this handler through configureAsync and hands it to its own agent
            // thread.
            NdRuntimeExceptionHandler runtimeExceptionHandler = dispenser.getRuntimeExceptionHandler();

            NdAsyncAgentRulesServiceAgent rulesServiceAgent = null;

            // rulesAgent is non-null only after the serialized path; every other case takes the
            // project overload with whatever rulesProject the loader returned.
            if (rulesAgent != null)
            {
                rulesServiceAgent = instantiateAgent(dispenser,
                                                     serviceThreadGroup,
                                                     runtimeExceptionHandler,
                                                     rulesConfig,
                                                     rulesAgent);
            }
            else
            {
                rulesServiceAgent = instantiateAgent(dispenser,
                                                     serviceThreadGroup,
                                                     runtimeExceptionHandler,
                                                     rulesConfig,
                                                     rulesProject);
            }
            return rulesServiceAgent;
        }
        catch (Exception errorException)
        {
            throw new NdServerException(errorException);
        }
    }


    /**
     * Returns an agent for any Exception raised during creation: a failure yields an
     * NdCorruptedRulesServiceAgent holding the cause instead of propagating.
     */
    @Override
    public NdServiceAgent createAgent(NdServiceConfig config)
    {
        NdServiceAgent threadedAgent = null;
        try
        {
            threadedAgent = createAsyncRulesAgent(config);
        }
        catch (NdServerException errorException)
        {
            threadedAgent = new NdCorruptedRulesServiceAgent(errorException);
        }
        return threadedAgent;
    }


    /**
     * A local dispenser yields a service-scoped exception carrying its service id; any other
     * dispenser gets a plain server runtime exception.
     */
    private NdServerRuntimeException createDispenserRuntimeException(NdServiceAgentDispenser dispenser,
                                                                    String message)
    {
        NdServerRuntimeException runtimeException;
        if (dispenser instanceof NdLocalServiceAgentDispenser)
        {
            runtimeException = new NdServiceRuntimeException(((NdLocalServiceAgentDispenser) dispenser).getServiceId(),
                                                             message);
        }
        else
        {
            runtimeException = new NdServerRuntimeException(message);
        }
        return runtimeException;
    }


    /**
     * A null holder means no initial state is configured. A provider with cloning enabled is
     * rejected with a runtime exception, which instantiateAgent catches so it can release the
     * agent before rethrowing.
     */
    private void setInitialStateProvider(NdRulesServiceConfig config,
                                         NdPersistableServiceAgent rulesServiceAgent,
                                         NdServiceAgentDispenser dispenser)
    {
        InitialStateHolder stateProviderFactory = NdServiceConfig.createServiceSessionInitialStateProviderFactory(config);
        if (stateProviderFactory != null)
        {
            NdServiceSessionInitialStateProvider stateProvider = stateProviderFactory.createStateProvider();
            if (stateProvider.isCloningEnabled())
            {
                throw createDispenserRuntimeException(dispenser,
                                                      NdStrings
                                                          .getString("CannotUseCloneableInitialStateWithAgentServiceAgentFactory"));
            }
            else
            {
                rulesServiceAgent.setServiceSessionInitialStateProvider(stateProvider);
            }
        }
    }


    /**
     * The agent's lock is held across all three steps in a fixed order. The provider is set first,
     * then configure sets the config that getConfig() returns, then configureAsync creates and
     * starts the thread. If a step throws before configureAsync, releaseAgent finds no thread and
     * skips stopping it. The agent is released and the exception rethrown.
     */
    protected NdAsyncAgentRulesServiceAgent instantiateAgent(NdServiceAgentDispenser dispenser,
                                                             NdServiceThreadGroup serviceThreadGroup,
                                                             NdRuntimeExceptionHandler runtimeExceptionHandler,
                                                             NdRulesServiceConfig config, NdProjectResource rulesProject)
    {
        NdAsyncAgentRulesServiceAgent rulesServiceAgent = new NdAsyncAgentRulesServiceAgent(rulesProject);

        try
        {
            synchronized (rulesServiceAgent)
            {
                setInitialStateProvider(config,
                                        rulesServiceAgent,
                                        dispenser);
                rulesServiceAgent.configure(dispenser,
                                            config);
                rulesServiceAgent.configureAsync(serviceThreadGroup,
                                                 runtimeExceptionHandler);
            }
        }
        catch (RuntimeException errorException)
        {
            rulesServiceAgent.releaseAgent();
            throw errorException;
        }
        return rulesServiceAgent;
    }


    /**
     * Follows the same locked sequence as the project overload, but configure receives null as its
     * third argument for the serialized agent.
     */
    protected NdAsyncAgentRulesServiceAgent instantiateAgent(NdServiceAgentDispenser dispenser,
                                                             NdServiceThreadGroup serviceThreadGroup,
                                                             NdRuntimeExceptionHandler runtimeExceptionHandler,
                                                             NdRulesServiceConfig config,
                                                             NdServerRulesAgent rulesAgent)
    {
        NdAsyncAgentRulesServiceAgent rulesServiceAgent = new NdAsyncAgentRulesServiceAgent(rulesAgent);

        try
        {
            synchronized (rulesServiceAgent)
            {
                setInitialStateProvider(config,
                                        rulesServiceAgent,
                                        dispenser);

                rulesServiceAgent.configure(dispenser,
                                            config,
                                            null);
                rulesServiceAgent.configureAsync(serviceThreadGroup,
                                                 runtimeExceptionHandler);
            }
        }
        catch (RuntimeException errorException)
        {
            rulesServiceAgent.releaseAgent();
            throw errorException;
        }
        return rulesServiceAgent;
    }


    /**
     * Disposal is handed to the factory thread; the agent is not released in this method.
     */
    @Override
    public void disposeAgent(NdServiceAgent releasedAgent)
    {
        factoryThread.disposeAgent(releasedAgent);
    }


    @Override
    public void resetFactory()
    {
        //default don't do anything
    }


    @Override
    public void disposeFactory()
    {
    }


    @Override
    public void createAgents(int threadCount)
    {
        factoryThread.createAgents(threadCount);
    }


    /**
     * Follows the same preference as creation: a serialized loader factory decides alone, and
     * otherwise a project loader factory decides. With neither factory, or with a null factory
     * factory, the result is false. The cast throws a ClassCastException if the factory factory is
     * not a rules factory factory.
     */
    @Override
    public boolean shouldFactoryBeReset()
    {

        boolean shouldChange = false;
        NdRulesServiceAgentFactoryFactory rulesFactoryFactory = (NdRulesServiceAgentFactoryFactory) factoryFactory;
        if (rulesFactoryFactory != null)
        {
            NdSerializedRulesProjectLoaderFactory serializedFactory = rulesFactoryFactory
                                                                          .getSerializedRulesProjectLoaderFactory();
            if (serializedFactory != null)
            {
                shouldChange = serializedFactory.hasChanged();
            }
            else
            {
                NdRulesProjectLoaderFactory rulesProjectFactory = rulesFactoryFactory.getRulesProjectLoaderFactory();
                if (rulesProjectFactory != null)
                {
                    shouldChange = rulesProjectFactory.hasChanged();
                }
            }
        }
        return shouldChange;
    }


    @Override
    public void factoryReset()
    {
    }


    @Override
    public void start()
    {
        factoryThread.start();
    }


    public void run()
    {
        //default factory does nothing during run()
    }


    /**
     * Delegates to the factory thread only when it is set, passing the wait flag through; an
     * InterruptedException propagates to the caller.
     */
    @Override
    public void stopRunning(boolean wait)
        throws InterruptedException
    {
        if (factoryThread != null)
        {
            factoryThread.stopRunning(wait);
        }
    }


    @Override
    public void stopRunning()
        throws InterruptedException
    {
        if (factoryThread != null)
        {
            factoryThread.stopRunning();
        }
    }


    @Override
    public void abortRunning(boolean wait)
        throws InterruptedException
    {
        if (factoryThread != null)
        {
            factoryThread.abortRunning(wait);
        }
    }


    @Override
    public void abortRunning()
        throws InterruptedException
    {
        if (factoryThread != null)
        {
            factoryThread.abortRunning();
        }
    }


    @Override
    public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler runtimeExceptionHandler)
    {
        factoryThread.setRuntimeExceptionHandler(runtimeExceptionHandler);
    }


    @Override
    public void notifyBeginRun()
    {
    }


    /**
     * Only calls disposeFactory, which is empty here, so end-of-run cleanup comes from overriding
     * disposeFactory.
     */
    @Override
    public void notifyEndRun()
    {
        disposeFactory();
    }
}
