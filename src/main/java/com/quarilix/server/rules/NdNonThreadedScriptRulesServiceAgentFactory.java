/*
 * Builds and compiles one NdServerRulesAgent under the instance lock, then shares it with every
 * script service agent this factory creates. The first successful createAgent call loads the
 * source, which is a serialized agent or a project resource from a loader factory or the project
 * file, and then compiles and acquires it, sets its execution environment descriptor and records
 * the session state factory; later calls only wrap the cached agent. Any failure is stored and
 * rethrown on every later call until resetFactory or disposeFactory clears it and releases the
 * shared agent and provider. shouldFactoryBeReset reports source changes so the host can call
 * resetFactory and force a rebuild. The two constructors differ only in whether the system script
 * is used and in the environment name passed to each agent as its RPK location.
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
import com.quarilix.server.base.InitialStateHolder;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactory;
import com.quarilix.system.NdNonThreaded;
import com.quarilix.util.NdClassLoadingContext;

/**
 * <code>NdNonThreadedScriptRulesServiceAgentFactory</code> is an implementation of an agent factory that supplies agent
 * instances that, in turn, use rules engine instances that are not thread-safe.
 * 
 * 
 */
public class NdNonThreadedScriptRulesServiceAgentFactory implements NdServiceAgentFactory, 
	NdLocalServiceAgentFactory,
	NdNonThreaded
{
  private NdServiceAgentFactoryFactory agentFactoryFactory;
  /**
   * Supplies the dispenser and its class loading context, and takes disposal and bulk creation.
   */
  private DispenserServiceAgentFactory agentFactoryBase;
  /**
   * The shared compiled agent, acquired once when built and released on a build failure, on reset
   * or on dispose; null means the next createScriptAgent rebuilds it.
   */
  private NdServerRulesAgent rulesAgent;
  /**
   * Sticky failure: while non-null, createScriptAgent rethrows this same instance without retrying
   * the build.
   */
  private NdServerException failure;
  /**
   * True only with the two-argument constructor, and handed to the agent before loadProject.
   */
  private boolean useSystemScript;
  /**
   * Passed to every instantiated agent as its RPK location, so it is null for the two-argument
   * constructor.
   */
  private String environmentName;
  /**
   * Replaced each time the shared agent is rebuilt, and used by instantiateAgent to give each
   * agent its own provider.
   */
  private InitialStateHolder sessionStateFactory;
  /**
   * Released and cleared by resetFactory and disposeFactory.
   */
  private NdServiceSessionInitialStateProvider sessionInitialStateProvider;


  /**
   * Constructs an instance of a rules agent service agent factory.
   * 
   * @param agentFactoryFactory Configuration for rules service agent factory.
   * @param dispenser           The dispenser hosting the agent factory.
   */
  public NdNonThreadedScriptRulesServiceAgentFactory( 
    NdServiceAgentFactoryFactory agentFactoryFactory,
    NdServiceAgentDispenser dispenser )
  {
    this.agentFactoryFactory = agentFactoryFactory;
    agentFactoryBase = new DispenserServiceAgentFactory( 
	NdStrings.formatOne( "RulesAgentFactoryBase", dispenser ),
	( NdLocalServiceAgentDispenser ) dispenser, 
	this );
    environmentName = null;
    // Without an environment name the shared agent uses the system script.
    useSystemScript = true;
    rulesAgent = null;
    failure = null;
  }

  /**
   * Constructs an instance of a rules agent service agent factory using
   * the specified environment.
   * 
   * @param agentFactoryFactory Configuration for rules service agent factory.
   * @param dispenser           The dispenser hosting the agent factory.
   * @param environmentName     The name of the environment whose execution units
   *                            should be used by agents instantiated by this factory.
   */
  public NdNonThreadedScriptRulesServiceAgentFactory( 
    NdServiceAgentFactoryFactory agentFactoryFactory,
    NdServiceAgentDispenser dispenser,
    String environmentName )
  {
    this.agentFactoryFactory = agentFactoryFactory;
    this.agentFactoryBase = new DispenserServiceAgentFactory(
        NdStrings.formatOne("RulesAgentFactoryBase", dispenser),
        (NdLocalServiceAgentDispenser) dispenser,
        this);
    this.environmentName = environmentName;
    // With a named environment the system script is turned off.
    useSystemScript = false;
    rulesAgent = null;
    failure = null;
  }
  
  /**
   * Initializes a service session state provider for future configurations of agent with this provider.   
   */
  private void initSessionStateProvider( NdServiceConfig serviceConfig )
  {
    // Only runs while the shared agent is being built, so the factory matches the config of that
    // build.
    sessionStateFactory = NdServiceConfig.createServiceSessionInitialStateProviderFactory( serviceConfig );
    if ( sessionStateFactory != null )
      sessionInitialStateProvider = sessionStateFactory.createStateProvider();
  }

  private NdServiceAgent createScriptAgent(NdServiceConfig serviceConfig ) throws NdServerException
  {
    NdScriptRulesServiceAgent agent = null;
	    
    // One lock serializes the build, the cache check and instantiation, and resetFactory and
    // disposeFactory use the same lock so they cannot release the agent during a build.
    synchronized (this) {
      if (null != failure) {
        throw failure;
      }
            
      NdRulesServiceConfig rsc = (NdRulesServiceConfig) serviceConfig;
      
      try {
        // Build only when nothing is cached, so later configs do not change the shared agent until
        // a reset.
        if ( null == rulesAgent ) {
          NdServerRulesAgent serializedRulesAgent = null;
          NdProjectResource projectResource = null;
          NdRulesServiceAgentFactoryFactory factoryFactory = rsc.getRulesServiceAgentFactoryFactory();
          
          NdClassLoadingContext classLoadingContext = agentFactoryBase.getDispenser().getClassLoadingContext(); 

          boolean remoteDebuggingEnabled = false;
          
          NdRulesServiceDebugConfig debugConfig = rsc.getRulesServiceDebugConfig();
          
          // With no debug config, remote debugging is treated as off.
          if ( null != debugConfig ) {
            remoteDebuggingEnabled = debugConfig.isDebuggingEnabled();
          }
	  // Declared here so the property-mapping step can read it, and it stays null on the
	  // serialized and plain file paths.
	  NdRulesProjectLoaderFactory rulesProjectLoaderFactory = null;

          if ( null != factoryFactory ) {
            NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory =
		factoryFactory.getSerializedRulesProjectLoaderFactory();

	    if ( null != serializedRulesProjectLoaderFactory ) {
              serializedRulesAgent = serializedRulesProjectLoaderFactory.newSerializedRulesProjectLoader( serviceConfig )
                                    .getSerializedAgent( classLoadingContext );
              
              serializedRulesAgent.setBuiltInsExecutionSupportFactory
                                    ( new RulesEngineFactory() );
                                    
              // Check the remote debugging setting.
              if ( remoteDebuggingEnabled && !serializedRulesAgent.isRemoteDebuggingEnabled() ) {
                // Only one direction is rejected: the config asks for remote debugging but the
                // serialized agent was built without it, while the reverse case is accepted.
                throw new NdServerRuntimeException( 
                		NdStrings.formatOne( "RemoteDebugModeMismatch", 
                				serviceConfig.getName() ) );
              }
	    }
	    else {
	      NdRulesProjectLoader projectLoader = null;
		    
	      rulesProjectLoaderFactory =
	        factoryFactory.getRulesProjectLoaderFactory();
                                                          
              if ( null != rulesProjectLoaderFactory ) {
	        projectLoader =
		  rulesProjectLoaderFactory.newRulesProjectLoader( serviceConfig );
              } 
              else {
	        projectLoader =
		  new NdRulesProjectFileLoader( serviceConfig, rsc.getProject() );
              }

	      if ( null != projectLoader ) {
	        projectResource = projectLoader.getRulesProject( classLoadingContext );
	      }
	    }
          }
          else {
	    NdRulesProjectLoader projectLoader = 
	      new NdRulesProjectFileLoader( serviceConfig, rsc.getProject() );

	    if ( null != projectLoader ) {
	      projectResource = projectLoader.getRulesProject( classLoadingContext );
	    }
          }

          // The compile path runs only when no serialized agent was loaded.
          if ( null == serializedRulesAgent ) {
            try {
              serializedRulesAgent = NdServerRulesAgent.createServerRulesAgent( projectResource );
              serializedRulesAgent.setJavaCompilerSelectOrder( serviceConfig.getJavaCompilerSelectOrder() );
	      serializedRulesAgent.setBuiltInsExecutionSupportFactory
		                          ( new RulesEngineFactory() );

              // The mapping level is set only when a loader factory supplied the project (1 with
              // map-all-properties, else 0), so the file fallback keeps the agent's default.
              if ( null != rulesProjectLoaderFactory ) {
                if ( rulesProjectLoaderFactory.isMapAllPropertiesEnabled() ) {
                  serializedRulesAgent.setPropertyMappingLevel( 1 );
                }
                else {
                  serializedRulesAgent.setPropertyMappingLevel( 0 );
                }
              }
              
              // Check the remote debugging setting.
              if ( remoteDebuggingEnabled ) {
                serializedRulesAgent.setRemoteDebuggingEnabled( remoteDebuggingEnabled );
              } else if ( rsc.getRulesServiceTraceConfig() != null
                  && rsc.getRulesServiceTraceConfig().isCompiledTraceEnabled() ) {
                serializedRulesAgent.setNativeTraceEnabled( true );
              }
	      
              serializedRulesAgent.setUseSystemScript( useSystemScript );
              // Order matters: loadProject runs before the configureAgent hook and compile runs
              // after it, so overrides see a loaded but uncompiled project.
              serializedRulesAgent.loadProject(); 
              
              configureAgent( serializedRulesAgent, rsc );
                            
              serializedRulesAgent.compile();
            }
            catch ( NdResourceException resourceException ) {
              // Each catch reports the project location, or null when no project resource was
              // loaded, and keeps the original exception as the cause.
              throw new NdServerRuntimeException(
                  NdStrings.formatTwo("FailureInitializingAgent", null != projectResource ? projectResource.getLocation() : null, resourceException),
                  resourceException );
            }
            catch ( NdCompilationException compilationException ) {
              // Compilation failures use fullMessage for the detail instead of the exception
              // itself.
              throw new NdServerRuntimeException(
                  NdStrings.formatTwo("FailureCompilingAgent", null != projectResource ? projectResource.getLocation() : null, compilationException.fullMessage() ),
                  compilationException );
            }
            catch ( Exception exception ) {
              throw new NdServerRuntimeException(
                  NdStrings.formatTwo("FailureInitializingAgent", null != projectResource ? projectResource.getLocation() : null, exception),
                  exception );
            }
          }          
          
          // This acquire is matched by exactly one release, in the catch below, in resetFactory or
          // in disposeFactory.
          serializedRulesAgent.acquire();
          
      	  rulesAgent = serializedRulesAgent;
      	  
      	  // An override descriptor from the config wins, and otherwise the default descriptor is
      	  // used.
      	  String descriptor = rsc.executionEnvironmentDescriptorOverride();
    	  if ( null == descriptor ) {
    		  descriptor = "nd.server.rules";
    	  }
          rulesAgent.setExecutionEnvironmentDescriptor( descriptor );
          
                    
          initSessionStateProvider( serviceConfig );
        }
        
        // Every call, including the first, wraps the one cached agent.
        agent = instantiateAgent( agentFactoryBase.getDispenser(), rsc, rulesAgent, environmentName );
      }
      catch ( Exception except ) {
        // Any exception, including the runtime exceptions thrown above and failures in
        // instantiateAgent, becomes the sticky failure, and the shared agent is released and
        // cleared so the next build after a reset starts fresh.
        failure = new NdServerException( except );
        if ( null != rulesAgent ) {
          rulesAgent.release();
          rulesAgent = null;
        }
        throw failure;
      }
    }

    return agent;
  }

  /** {@inheritDoc} */
  @Override
  public NdServiceAgent createAgent( NdServiceConfig serviceConfig )
  {
    NdServiceAgent agent = null;
    
    try {
      // Converts the sticky or new NdServerException into a placeholder agent, so callers get an
      // agent rather than an exception.
      agent = createScriptAgent( serviceConfig );
    }
    catch ( NdServerException e ) {
      agent = new NdCorruptedRulesServiceAgent( e );
    }
    
    return agent;
  }
  
  /**
   * Hook that does nothing here; it runs only on the compile path, after loadProject and before
   * compile.
   */
  protected void configureAgent(NdRuleAgent ruleAgent, NdRulesServiceConfig serviceConfig) 
  {
    // do nothing
  }

  /**
   * Instantiate a service agent from the specified non-threaded server rules agent.
   * 
   * @param dispenser   The current service dispenser
   * @param rsc         Configuration for rules service.
   * @param rulesAgent  Non-threaded rules agent.
   * @param rpkLocation The RPK location within the environment.
   * @return Rules service agent.
   */
  protected NdScriptRulesServiceAgent instantiateAgent( 
    NdServiceAgentDispenser dispenser, 
    NdRulesServiceConfig rsc, 
    NdServerRulesAgent rulesAgent, 
    String rpkLocation ) 
  {
    NdScriptRulesServiceAgent agent = new NdScriptRulesServiceAgent( rulesAgent );
    
    // Set state provider for every new changed agent configuration.
    if ( sessionStateFactory != null ) {
      // Each agent gets a provider of its own from the factory, and with no factory the provider
      // is set to null.
      agent.setServiceSessionInitialStateProvider( sessionStateFactory.createStateProvider() );
    } else {
      agent.setServiceSessionInitialStateProvider( null );
    }
        
    // rpkLocation is the factory's environment name when called from createScriptAgent.
    agent.configure( dispenser, rsc, rpkLocation );
    return agent;
  }

  /** {@inheritDoc} */
  @Override
  public void disposeAgent( NdServiceAgent serviceAgent )
  {
    agentFactoryBase.disposeAgent( serviceAgent );
  }

  /** {@inheritDoc} */
  @Override
  public boolean shouldFactoryBeReset()
  {
    // Stays false with no factory factory; when a serialized loader factory exists, only its
    // hasChanged result counts.
    boolean factoryModified = false;

    NdRulesServiceAgentFactoryFactory factoryFactory =
      ( NdRulesServiceAgentFactoryFactory ) agentFactoryFactory;

    if ( null != factoryFactory ) {
      NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory =
	factoryFactory.getSerializedRulesProjectLoaderFactory();

      if ( null != serializedRulesProjectLoaderFactory ) {
	factoryModified = serializedRulesProjectLoaderFactory.hasChanged();
      }
      else {
	NdRulesProjectLoaderFactory rulesProjectLoaderFactory =
	  factoryFactory.getRulesProjectLoaderFactory();

	if ( null != rulesProjectLoaderFactory ) {
	  factoryModified = rulesProjectLoaderFactory.hasChanged();
	} 
      }
    }

    return factoryModified;
  }

  /** {@inheritDoc} */
  @Override
  public void resetFactory()
  {
    // Clearing failure and the cached agent makes the next createAgent rebuild and recompile from
    // the current source.
    synchronized (this) {

      failure = null;
      if (null != sessionInitialStateProvider) {
        sessionInitialStateProvider.release();
        sessionInitialStateProvider = null;
      }
      if (null != rulesAgent) {
        rulesAgent.release();
        rulesAgent = null;
      }
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public void disposeFactory()
  {
    // Does the same cleanup as resetFactory under the same lock.
    synchronized (this) {

      failure = null;
      if (null != sessionInitialStateProvider) {
        sessionInitialStateProvider.release();
        sessionInitialStateProvider = null;
      }
      if (null != rulesAgent) {
        rulesAgent.release();
        rulesAgent = null;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void createAgents( int numAgentsToCreate )
  {
    // Bulk creation is delegated, and the count is passed through unchanged.
    agentFactoryBase.createAgents( numAgentsToCreate );
  }
}
