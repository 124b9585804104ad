/*
 * Builds rules service agents that all share one compiled server rules agent. The shared agent is
 * created on the first createAgent call and reused until the factory is reset or disposed.
 * createAgent calls obtainAgent, which holds the instance lock while it loads a serialized agent
 * or a rules project, compiles it if needed, acquires it and wraps it through instantiateAgent.
 * Any failure is cached, so later calls rethrow it and createAgent hands out a corrupted
 * placeholder agent instead. Disposal, bulk creation and stop or abort requests go to the
 * AsyncServiceAgentFactoryThread that each constructor starts. factoryReset and disposeFactory
 * clear the cached failure and release shared state, so the next call rebuilds it.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.base.InitialStateHolder;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdAsyncLocalServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdClassLoadingContext;

public class NdAsyncScriptRulesServiceAgentFactory implements NdServiceAgentFactory, NdAsyncLocalServiceAgentFactory, NdRunnableStoppable
{
	/**
	 * Supplies the local dispenser used for class loading and thread groups, and receives the
	 * forwarded dispose, reset, create and stop requests.
	 */
	private AsyncServiceAgentFactoryThread agentFactoryThread;
	/**
	 * Null until obtainAgent succeeds once. It is set back to null on a build failure, a reset or
	 * a dispose, and each of these first releases the acquired reference.
	 */
	private NdServerRulesAgent serverRulesAgent;
	/**
	 * Passed to every created agent's configure call; it stays null when the two-argument
	 * constructor is used.
	 */
	private String executionEnvironment;
	/**
	 * True only for the two-argument constructor; it is applied with setUseSystemScript before
	 * loadProject.
	 */
	private boolean useSystemScript;
	/**
	 * While non-null, obtainAgent rethrows this exception without retrying, until factoryReset or
	 * disposeFactory clears it.
	 */
	private NdServerException initFailure;
	private NdServiceSessionInitialStateProvider sessionInitialStateProvider;
	/**
	 * Null when the config yields no factory; instantiateAgent asks it for a separate provider for
	 * each created agent.
	 */
	private InitialStateHolder stateProviderFactory;
	/**
	 * Read only by shouldFactoryBeReset, which casts it to NdRulesServiceAgentFactoryFactory.
	 */
	private NdServiceAgentFactoryFactory factoryFactory;

	public NdAsyncScriptRulesServiceAgentFactory( NdServiceAgentFactoryFactory ndFactoryFactory, NdServiceAgentDispenser dispenser )
	{
		factoryFactory = ndFactoryFactory;
		// The cast requires a local dispenser; any other dispenser type fails here with a
		// ClassCastException.
		agentFactoryThread = new AsyncServiceAgentFactoryThread( NdStrings.formatOne( "AsyncRulesAgentFactoryThread", dispenser ), (NdLocalServiceAgentDispenser) dispenser, this );
		serverRulesAgent = null;
		executionEnvironment = null;
		useSystemScript = true;
		initFailure = null;
		// Called last, so every field above is assigned before the thread starts.
		start();
	}

	public NdAsyncScriptRulesServiceAgentFactory( NdServiceAgentFactoryFactory ndFactoryFactory, NdServiceAgentDispenser dispenser, String execEnv )
	{
		factoryFactory = ndFactoryFactory;
		agentFactoryThread = new AsyncServiceAgentFactoryThread( NdStrings.formatOne( "AsyncRulesAgentFactoryThread", dispenser ), (NdLocalServiceAgentDispenser) dispenser, this );
		serverRulesAgent = null;
		executionEnvironment = execEnv;
		// An explicit execution environment turns off the system script for the shared agent.
		useSystemScript = false;
		initFailure = null;
		start();
	}

	private void initSessionStateProvider( NdServiceConfig config )
	{
		// If no factory is returned, the provider field keeps its current value, which is null
		// after a reset or dispose.
		stateProviderFactory = NdServiceConfig.createServiceSessionInitialStateProviderFactory( config );
		if ( stateProviderFactory != null )
		{
			sessionInitialStateProvider = stateProviderFactory.createStateProvider();
		}
	}

	private NdServiceAgent obtainAgent( NdServiceConfig config )
		throws NdServerException
	{
		// Every step runs under the same lock as factoryReset and disposeFactory, so concurrent
		// callers build the shared agent at most once and never see it half released.
		synchronized ( this )
		{
			if ( initFailure != null )
			{
				throw initFailure;
			}
			NdRulesServiceConfig ndConfig = (NdRulesServiceConfig) config;
			NdAsyncScriptRulesServiceAgent retVal = null;
			try
			{
				// The shared agent is built only on the first successful call; later calls skip
				// straight to wrapping it.
				if ( serverRulesAgent == null )
				{
					NdServerRulesAgent serverAgent = null;
					NdProjectResource rulesProject = null;
					NdRulesServiceAgentFactoryFactory ndAgtFactFactory = ndConfig.getRulesServiceAgentFactoryFactory();
					NdClassLoadingContext agtLoadCxt = agentFactoryThread.getDispenser().getClassLoadingContext();
					boolean remoteDebugEnabled = false;
					NdRulesServiceDebugConfig debugConfig = ndConfig.getRulesServiceDebugConfig();
					if ( debugConfig != null )
					{
						remoteDebugEnabled = debugConfig.isDebuggingEnabled();
					}
					NdRulesProjectLoaderFactory rulesLoaderFactory = null;
					NdRulesProjectLoader rulesLoader;
					NdSerializedRulesProjectLoaderFactory serializedRulesLoaderFactory;
					NdSerializedRulesProjectLoader serializedRulesLoader;
					// The source is chosen in this order: a serialized loader factory gives a
					// ready agent, then a project loader factory, otherwise a file loader reads
					// ndConfig.getProject().
					if ( ndAgtFactFactory != null )
					{
						serializedRulesLoaderFactory = ndAgtFactFactory.getSerializedRulesProjectLoaderFactory();
						if ( serializedRulesLoaderFactory != null )
						{
							serializedRulesLoader = serializedRulesLoaderFactory.newSerializedRulesProjectLoader( config );
							serverAgent = serializedRulesLoader.getSerializedAgent( agtLoadCxt );
							// A serialized agent cannot enable remote debugging later, so a config
							// that asks for it rejects an agent built without it; the outer catch
							// caches this failure.
							if ( remoteDebugEnabled && !serverAgent.isRemoteDebuggingEnabled() )
							{
								throw new NdServerRuntimeException( NdStrings.formatOne( "RemoteDebugModeMismatch", config.getName() ) );
							}
							serverAgent.setBuiltInsExecutionSupportFactory( new RulesEngineFactory() );
						}
						else
						{
							rulesLoader = null;
							rulesLoaderFactory = ndAgtFactFactory.getRulesProjectLoaderFactory();
							if ( rulesLoaderFactory != null )
							{
								rulesLoader = rulesLoaderFactory.newRulesProjectLoader( config );
							}
							else
							{
								rulesLoader = new NdRulesProjectFileLoader( config, ndConfig.getProject() );
							}
							if ( rulesLoader != null )
							{
								rulesProject = rulesLoader.getRulesProject( agtLoadCxt );
							}
						}
					}
					else
					{
						rulesLoader = new NdRulesProjectFileLoader( config, ndConfig.getProject() );
						if ( rulesLoader != null )
						{
							rulesProject = rulesLoader.getRulesProject( agtLoadCxt );
						}
					}
					// Reached only when no serialized agent was loaded, so a rules project is
					// compiled here.
					if ( serverAgent == null )
					{
						try
						{
							serverAgent = NdServerRulesAgent.createServerRulesAgent( rulesProject );
							serverAgent.setJavaCompilerSelectOrder( config.getJavaCompilerSelectOrder() );
							serverAgent.setBuiltInsExecutionSupportFactory( new RulesEngineFactory() );
							// The property mapping level is set only when a project loader factory
							// was used: 1 when mapping all properties is enabled, else 0. The file
							// loader paths keep the agent's default.
							if ( rulesLoaderFactory != null )
							{
								if ( rulesLoaderFactory.isMapAllPropertiesEnabled() )
								{
									serverAgent.setPropertyMappingLevel( 1 );
								}
								else
								{
									serverAgent.setPropertyMappingLevel( 0 );
								}
							}
							// Remote debugging takes precedence over compiled tracing, which is
							// enabled only when debugging is off.
							if ( remoteDebugEnabled )
							{
								serverAgent.setRemoteDebuggingEnabled( true );
							}
							else if ( ndConfig.getRulesServiceTraceConfig() != null && ndConfig.getRulesServiceTraceConfig().isCompiledTraceEnabled() )
							{
								serverAgent.setNativeTraceEnabled( true );
							}
							serverAgent.setUseSystemScript( useSystemScript );
							// Load, then the configureAgent hook, then compile, so subclass
							// settings take effect before compilation.
							serverAgent.loadProject();
							configureAgent( serverAgent, ndConfig );
							serverAgent.compile();
						}
						catch ( NdResourceException rex )
						{
							throw new NdServerRuntimeException( NdStrings.formatOne( "FailureInitializingAgent", rulesProject.getLocation() ), rex );
						}
						catch ( NdCompilationException cex )
						{
							throw new NdServerRuntimeException( NdStrings.formatTwo( "FailureCompilingAgent", rulesProject.getLocation(), cex.fullMessage() ), cex );
						}
						catch ( Exception e )
						{
							throw new NdServerRuntimeException( NdStrings.formatOne( "FailureInitializingAgent", rulesProject.getLocation() ), e );
						}
					}
					// Acquired before it is stored; every path that clears serverRulesAgent
					// releases it, balancing this call.
					serverAgent.acquire();
					serverRulesAgent = serverAgent;
					String execEnv = ndConfig.executionEnvironmentDescriptorOverride();
					// Example: with no override in the config, the descriptor becomes
					// "nd.server.rules".
					if ( execEnv == null )
					{
						execEnv = "nd.server.rules";
					}
					serverRulesAgent.setExecutionEnvironmentDescriptor( execEnv );
					initSessionStateProvider( config );
				}
				NdLocalServiceAgentDispenser dispenser = agentFactoryThread.getDispenser();
				// A new wrapper is made on every call. Its thread group is the parent of the
				// dispenser's own thread group.
				retVal = instantiateAgent( dispenser, (NdServiceThreadGroup) dispenser.getDispenserThreadGroup().getParent(), dispenser.getRuntimeExceptionHandler(), ndConfig, serverRulesAgent, executionEnvironment );
			}
			catch ( Exception e )
			{
				// This also catches failures while wrapping an agent built by an earlier call, so
				// that agent is released too and the factory keeps failing until it is reset.
				initFailure = new NdServerException( e );
				if ( serverRulesAgent != null )
				{
					serverRulesAgent.release();
					serverRulesAgent = null;
				}
				throw initFailure;
			}
			return retVal;
		}
	}

	/**
	 * Never passes NdServerException to the caller; it returns an NdCorruptedRulesServiceAgent
	 * that throws once it is used.
	 */
	public NdServiceAgent createAgent( NdServiceConfig config )
	{
		NdServiceAgent retVal = null;
		try
		{
			retVal = obtainAgent( config );
		}
		catch ( NdServerException sx )
		{
			retVal = new NdCorruptedRulesServiceAgent( sx );
		}
		return retVal;
	}

	/**
	 * Empty hook for subclasses, called after loadProject and before compile.
	 */
	protected void configureAgent( NdRuleAgent rulesAgent, NdRulesServiceConfig ndConfig )
	{
	}

	protected NdAsyncScriptRulesServiceAgent instantiateAgent( NdServiceAgentDispenser dispenser, NdServiceThreadGroup serviceThreadGroup, NdRuntimeExceptionHandler handler, NdRulesServiceConfig ndConfig, NdServerRulesAgent agent, String execEnv )
	{
		NdAsyncScriptRulesServiceAgent ndScriptServiceAgent = new NdAsyncScriptRulesServiceAgent( agent );
		// Each agent gets its own provider from stateProviderFactory, or null when there is none,
		// and then synchronous configuration followed by async configuration.
		synchronized ( ndScriptServiceAgent )
		{
			if ( stateProviderFactory != null )
			{
				ndScriptServiceAgent.setServiceSessionInitialStateProvider( stateProviderFactory.createStateProvider() );
			}
			else
			{
				ndScriptServiceAgent.setServiceSessionInitialStateProvider( null );
			}
			ndScriptServiceAgent.configure( dispenser, ndConfig, execEnv );
			ndScriptServiceAgent.configureAsync( serviceThreadGroup, handler );
		}
		return ndScriptServiceAgent;
	}

	public void disposeAgent( NdServiceAgent agent )
	{
		agentFactoryThread.disposeAgent( agent );
	}

	public void resetFactory()
	{
		agentFactoryThread.resetFactory();
	}

	public void disposeFactory()
	{
		synchronized ( this )
		{
			// Clearing the failure and the shared agent means the next createAgent call rebuilds
			// from scratch.
			initFailure = null;
			if ( sessionInitialStateProvider != null )
			{
				sessionInitialStateProvider.release();
				sessionInitialStateProvider = null;
			}
			if ( serverRulesAgent != null )
			{
				serverRulesAgent.release();
				serverRulesAgent = null;
			}
		}
	}

	public void createAgents( int number )
	{
		agentFactoryThread.createAgents( number );
	}

	public boolean shouldFactoryBeReset()
	{
		// Checks the serialized loader factory if one is present, otherwise the project loader
		// factory. The result is false when neither factory exists.
		boolean factoryReset = false;
		NdRulesServiceAgentFactoryFactory ndAgtFactFactory = (NdRulesServiceAgentFactoryFactory) factoryFactory;
		if ( ndAgtFactFactory != null )
		{
			NdSerializedRulesProjectLoaderFactory serializedRulesLoaderFactory = ndAgtFactFactory.getSerializedRulesProjectLoaderFactory();
			if ( serializedRulesLoaderFactory != null )
			{
				factoryReset = serializedRulesLoaderFactory.hasChanged();
			}
			else
			{
				NdRulesProjectLoaderFactory rulesLoaderFactory = ndAgtFactFactory.getRulesProjectLoaderFactory();
				if ( rulesLoaderFactory != null )
				{
					factoryReset = rulesLoaderFactory.hasChanged();
				}
			}
		}
		return factoryReset;
	}

	public void factoryReset()
	{
		// Performs the same release steps as disposeFactory.
		synchronized ( this )
		{
			initFailure = null;
			if ( sessionInitialStateProvider != null )
			{
				sessionInitialStateProvider.release();
				sessionInitialStateProvider = null;
			}
			if ( serverRulesAgent != null )
			{
				serverRulesAgent.release();
				serverRulesAgent = null;
			}
		}
	}

	public void start()
	{
		agentFactoryThread.start();
	}

	/**
	 * Empty because the work runs on agentFactoryThread.
	 */
	public void run()
	{
	}

	public void stopRunning( boolean force )
		throws InterruptedException
	{
		// Stop and abort requests are forwarded only when the thread exists.
		if ( agentFactoryThread != null )
		{
			agentFactoryThread.stopRunning( force );
		}
	}

	public void stopRunning()
		throws InterruptedException
	{
		if ( agentFactoryThread != null )
		{
			agentFactoryThread.stopRunning();
		}
	}

	public void abortRunning( boolean force )
		throws InterruptedException
	{
		if ( agentFactoryThread != null )
		{
			agentFactoryThread.abortRunning( force );
		}
	}

	public void abortRunning()
		throws InterruptedException
	{
		if ( agentFactoryThread != null )
		{
			agentFactoryThread.abortRunning();
		}
	}

	public void setRuntimeExceptionHandler( NdRuntimeExceptionHandler handler )
	{
		agentFactoryThread.setRuntimeExceptionHandler( handler );
	}

	public void notifyBeginRun()
	{
	}

	public void notifyEndRun()
	{
		// Releases the shared agent and provider when a run ends.
		disposeFactory();
	}
}
