/*
 * Creates rules service agents for one dispenser, backed by a local factory thread that the
 * constructor builds and starts. Each creation reads the rules config to choose how the rules
 * content is loaded. It uses a serialized rules agent when the config's factory factory offers a
 * serialized loader factory. Otherwise it loads a project through that factory's project loader
 * factory, or through a file loader over the configured project. The loaded content goes to one of
 * two instantiateAgent overloads, which attach an initial state provider and configure the agent.
 * Creation failures come back as a corrupted agent, and lifecycle calls are forwarded to the
 * factory thread.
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
 * An agent-based implementation of a Service Agent Factory for Rules services.
 * This factory creates agent-based Rule Service Agents for executing Rules Agent Service types.
 *
 * @see NdServiceAgentFactory
 * @see NdServiceAgentDispenser
 * @see NdAgentRulesServiceAgent
 * @see NdRulesServiceAgentFactoryFactory
 *
 */
public class NdAgentRulesServiceAgentFactory implements NdServiceAgentFactory, NdAsyncLocalServiceAgentFactory,  NdRunnableStoppable
{
    /**
     * Read only by shouldFactoryBeReset, where it is cast to the rules factory factory; agent
     * creation instead reads the factory factory held by each config.
     */
    private NdServiceAgentFactoryFactory factoryFactory;
    /**
     * Owns the link to the dispenser and the thread lifecycle; start, stop, abort, createAgents
     * and disposeAgent calls all go through it.
     */
    private NdLocalServiceAgentFactoryThread factoryThread;


    public NdAgentRulesServiceAgentFactory(NdServiceAgentFactoryFactory factoryFactory,
                                           NdServiceAgentDispenser dispenser)
    {
        super();
        this.factoryFactory = factoryFactory;
        // The dispenser is cast to the local dispenser type here, so any other dispenser type
        // fails at construction with a ClassCastException. The thread also receives this factory,
        // and the field must be assigned before start(), which delegates to it.
        this.factoryThread = new NdLocalServiceAgentFactoryThread(NdStrings.formatOne("RulesAgentFactoryThread", //NON-NLS
                                                                                      dispenser),
                                                                  (NdLocalServiceAgentDispenser) dispenser,
                                                                  this);
        // Because start() runs in the constructor, the factory thread is already running when the
        // caller receives the factory.
        start();
    }


    /**
     * Builds a configured agent from the config. Every exception is wrapped in an
     * NdServerException for createAgent, including a ClassCastException from a config that is not
     * a rules config and runtime exceptions from instantiateAgent.
     */
    private NdServiceAgent createRulesAgent(NdServiceConfig config)
            throws NdServerException
    {
        try
        {
            NdRulesServiceConfig rulesConfig = (NdRulesServiceConfig) config;

            NdRulesServiceAgentFactoryFactory rulesFactoryFactory = rulesConfig.getRulesServiceAgentFactoryFactory();

            NdServerRulesAgent rulesAgent = null;
            NdProjectResource rulesProject = null;


            // Taken from the factory thread's dispenser and passed to whichever loader runs, so
            // serialized agents and projects load classes through the same context.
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
                    // support factory here; the project path sets none in this method.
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


            NdAgentRulesServiceAgent rulesServiceAgent = null;
            // rulesAgent is non-null only after the serialized path, so every other case takes the
            // project overload with whatever rulesProject the loader returned.
            if (rulesAgent != null)
            {
                rulesServiceAgent = instantiateAgent(factoryThread.getDispenser(), rulesConfig, rulesAgent);
            }
            else
            {
                rulesServiceAgent = instantiateAgent(factoryThread.getDispenser(), rulesConfig, rulesProject);
            }
            return rulesServiceAgent;
        }
        catch (Exception errorException)
        {
            throw new NdServerException(errorException);
        }
    }


    /**
     * Returns an agent for any Exception raised during creation: a failure in createRulesAgent
     * yields an NdCorruptedRulesServiceAgent holding the cause. Callers therefore cannot assume
     * the returned agent is usable.
     */
    @Override
    public NdServiceAgent createAgent(NdServiceConfig config)
    {
        NdServiceAgent threadedAgent = null;
        try
        {
            threadedAgent = createRulesAgent(config);
        }
        catch (NdServerException errorException)
        {
            threadedAgent = new NdCorruptedRulesServiceAgent(errorException);
        }
        return threadedAgent;
    }


    /**
     * A local dispenser yields a service-scoped exception carrying its service id; any other
     * dispenser gets a plain server runtime exception with the same message.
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
     * A null holder from the config means no initial state is configured, and the agent is left
     * unchanged. A provider with cloning enabled is rejected with a runtime exception, which
     * instantiateAgent catches so it can release the agent before rethrowing.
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
     * The initial state provider is set before configure. Any RuntimeException from either step
     * releases the new agent and is then rethrown, so a half-configured agent is never returned.
     */
    protected NdAgentRulesServiceAgent instantiateAgent(NdServiceAgentDispenser dispenser,
                                                        NdRulesServiceConfig config,
                                                        NdProjectResource rulesProject)
    {
        NdAgentRulesServiceAgent rulesServiceAgent = new NdAgentRulesServiceAgent(rulesProject);

        try
        {
            setInitialStateProvider(config,
                                    rulesServiceAgent,
                                    dispenser);

            rulesServiceAgent.configure(dispenser,
                                        config);
        }
        catch (RuntimeException errorException)
        {
            rulesServiceAgent.releaseAgent();
            throw errorException;
        }
        return rulesServiceAgent;
    }


    /**
     * Follows the same sequence as the project overload, but configure receives null as its third
     * argument for the serialized agent.
     */
    protected NdAgentRulesServiceAgent instantiateAgent(NdServiceAgentDispenser dispenser,
                                                        NdRulesServiceConfig config,
                                                        NdServerRulesAgent rulesAgent)
    {
        NdAgentRulesServiceAgent rulesServiceAgent = new NdAgentRulesServiceAgent(rulesAgent);

        try
        {
            setInitialStateProvider(config,
                                    rulesServiceAgent,
                                    dispenser);

            rulesServiceAgent.configure(dispenser,
                                        config,
                                        null);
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


    /**
     * Follows the same preference as creation: a serialized loader factory decides alone, and
     * otherwise a project loader factory decides. With neither factory, or with a null factory
     * factory, the result is false, so a file-loaded project never asks for a reset here. The cast
     * throws a ClassCastException if the factory factory is not a rules factory factory.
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


    @Override
    public void factoryReset()
    {
    }


    public void run()
    {
        //default factory does nothing during run()
    }


    @Override
    public void start()
    {
        factoryThread.start();
    }


    /**
     * Delegates to the factory thread only when it is set, passing the wait flag through
     * unchanged; an InterruptedException from the thread propagates to the caller.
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
