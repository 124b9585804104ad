/*
 * Builds a new rules service agent on every createAgent call, choosing the rules source from the
 * service config: a serialized agent from a serialized loader factory if one is configured,
 * otherwise a project resource from a loader factory or from the configured project file. Any
 * exception raised while building is wrapped, and createAgent turns it into a corrupted-agent
 * placeholder instead of throwing it. Disposal and bulk creation go to a local factory base made
 * in the constructor, which also supplies the dispenser and its class loading context. Reset
 * checks ask the configured loader factory whether its source has changed, while reset and dispose
 * have no state to clear.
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
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentFactoryBase;
import com.quarilix.system.NdNonThreaded;
import com.quarilix.util.NdClassLoadingContext;

/**
 * <code>NdNonThreadedAgentRulesServiceAgentFactory</code> is an implementation of an agent factory that supplies agent
 * instances that, in turn, use rules engine instances that are not thread-safe.
 * 
 * 
 */
public class NdNonThreadedAgentRulesServiceAgentFactory implements NdServiceAgentFactory,
	                       NdLocalServiceAgentFactory,
                                   NdNonThreaded
{
  /**
   * Kept only for shouldFactoryBeReset, which casts it to the rules-specific factory factory to
   * reach the loader factories.
   */
  private NdServiceAgentFactoryFactory agentFactoryFactory;
  /**
   * Supplies the dispenser that createRulesAgent reads its class loading context from, and takes
   * disposal and bulk creation.
   */
  private NdLocalServiceAgentFactoryBase localFactoryBase;
  
  
  /**
   * Constructs an instance of a rules agent service agent factory.
   * @param agentFactoryFactory Configuration for rules service agent factory.
   * @param dispenser The dispenser hosting the agent factory.
   */
  public NdNonThreadedAgentRulesServiceAgentFactory( 
    NdServiceAgentFactoryFactory agentFactoryFactory,
    NdServiceAgentDispenser dispenser )
  {
    this.agentFactoryFactory = agentFactoryFactory;
    // The dispenser is cast to NdLocalServiceAgentDispenser, so any other dispenser type makes
    // this constructor throw ClassCastException.
    localFactoryBase = new NdLocalServiceAgentFactoryBase( 
      NdStrings.formatOne( 
        "RulesAgentFactoryBase" ,
        dispenser ),
      ( NdLocalServiceAgentDispenser ) dispenser,
      this );
  }

  /**
   * Picks the source in priority order: serialized loader factory, then rules project loader
   * factory, then a file loader built from the config's project path; any exception is rethrown as
   * NdServerException.
   */
  private NdServiceAgent createRulesAgent( NdServiceConfig serviceConfig ) throws NdServerException
  {
    try {
      // The cast sits inside the try, so a config that is not an NdRulesServiceConfig ends up as
      // an NdServerException and not as an escaping ClassCastException.
      NdRulesServiceConfig rsc = ( NdRulesServiceConfig ) serviceConfig;
      NdRulesServiceAgentFactoryFactory factoryFactory = rsc.getRulesServiceAgentFactoryFactory();
      NdServerRulesAgent serializedRulesAgent = null;
      NdProjectResource projectResource = null;

      NdClassLoadingContext classLoadingContext = 
	localFactoryBase.getDispenser().getClassLoadingContext(); 

      // With no factory factory, the file loader path below is the only source.
      if ( null != factoryFactory ) {
	NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory =
	  factoryFactory.getSerializedRulesProjectLoaderFactory(); 

	// A serialized loader factory takes precedence, and the rules project loader factory is then
	// not consulted.
	if ( null != serializedRulesProjectLoaderFactory ) {
	  serializedRulesAgent = 
	    serializedRulesProjectLoaderFactory.newSerializedRulesProjectLoader( serviceConfig )
	      .getSerializedAgent( classLoadingContext );

	  // Each serialized agent gets its own new RulesEngineFactory for built-in execution support.
	  serializedRulesAgent.setBuiltInsExecutionSupportFactory
	    ( new RulesEngineFactory() );
	}
	else {
	  NdRulesProjectLoader rulesProjectLoader = null;

	  NdRulesProjectLoaderFactory rulesProjectLoaderFactory =
	    factoryFactory.getRulesProjectLoaderFactory();

	  if ( null != rulesProjectLoaderFactory ) {
	    rulesProjectLoader =
	      rulesProjectLoaderFactory.newRulesProjectLoader( serviceConfig );
	  } 
	  else {
	    // NdRulesProjectFileLoader resolves the project path, after environment-variable
	    // replacement, against the config's base file path.
	    rulesProjectLoader =
	      new NdRulesProjectFileLoader( serviceConfig, rsc.getProject() );
	  }

	  if ( null != rulesProjectLoader ) {
	    projectResource = rulesProjectLoader.getRulesProject( classLoadingContext );
	  }
	}
      }
      else {
	NdRulesProjectLoader rulesProjectLoader =
	  new NdRulesProjectFileLoader( serviceConfig, rsc.getProject() );

	if ( null != rulesProjectLoader ) {
	  projectResource = rulesProjectLoader.getRulesProject( classLoadingContext );
	}
      }

      // A non-null serialized agent selects the serialized overload, and otherwise the project
      // resource is used even if it is null.
      NdAgentRulesServiceAgent agent = null;

      if ( serializedRulesAgent != null ) {
	agent = instantiateAgent( localFactoryBase.getDispenser(), rsc, serializedRulesAgent );
      } 
      else {
	agent = instantiateAgent( localFactoryBase.getDispenser(), rsc, projectResource );
      }

      return agent;
    }
    catch ( Exception e ) {
      throw new NdServerException( e );
    }
  }

  /** {@inheritDoc} */
  @Override
  public NdServiceAgent createAgent( NdServiceConfig serviceConfig )
  {
    NdServiceAgent agent = null;
    
    try {
      // Only NdServerException reaches this catch, and createRulesAgent wraps every Exception into
      // one, so callers receive an agent rather than an exception for those failures.
      agent = createRulesAgent( serviceConfig );
    }
    catch ( NdServerException e ) {
      // The placeholder carries the cause so the failure can be reported when the agent is used.
      agent = new NdCorruptedRulesServiceAgent( e );
    }
    
    return agent;
  }

  /**
   * Uses the service id when the dispenser is local, so the exception names the failing service,
   * and otherwise builds a plain NdServerRuntimeException.
   */
  private NdServerRuntimeException createRuntimeException( 
    NdServiceAgentDispenser dispenser,
    String exceptionMessage )
  {
    NdServerRuntimeException runtimeException = null;
    
    if ( dispenser instanceof NdLocalServiceAgentDispenser) {     
      NdLocalServiceAgentDispenser localDispenser =
        ( NdLocalServiceAgentDispenser ) dispenser;
      runtimeException = new NdServiceRuntimeException(
        localDispenser.getServiceId(), 
        exceptionMessage );
     
    }
    else {
      runtimeException = new NdServerRuntimeException( exceptionMessage );
    } 
    
    return runtimeException;
  }
  /**
   * Creates a service session initial state provider based on the specified service config 
   * and applies it to the specified agent.
   * @param serviceConfig That config 
   * @param agent That agent.
   */
  private void applySessionStateProvider( NdRulesServiceConfig serviceConfig, NdPersistableServiceAgent agent, NdServiceAgentDispenser dispenser ) 
  {
    // A null factory means the config defines no initial session state, and the agent is left
    // without a provider.
    InitialStateHolder sessionStateFactory =
      NdServiceConfig.createServiceSessionInitialStateProviderFactory( serviceConfig );
    
    if ( null != sessionStateFactory ) {
      NdServiceSessionInitialStateProvider sessionStateProvider =
        sessionStateFactory.createStateProvider();
      
      // A cloneable state provider cannot be used with this agent factory.
      if ( sessionStateProvider.isCloningEnabled() ) {
        // Thrown from instantiateAgent inside createRulesAgent's try, so this ends up as a
        // corrupted agent from createAgent.
        throw createRuntimeException( dispenser, 
          NdStrings.getString( "CannotUseCloneableInitialStateWithAgentServiceAgentFactory" ) );
      }
        
      agent.setServiceSessionInitialStateProvider( sessionStateProvider );
    }
  }

  /**
   * Instantiates a service agent from the specified de-serialized rules agent.
   * @param rsc Configuration for rules service.
   * @param serializedRulesAgent De-serialized server rules agent.
   * @return Rules service agent.
   */
  protected NdAgentRulesServiceAgent instantiateAgent( 
    NdServiceAgentDispenser dispenser, 
    NdRulesServiceConfig rsc, 
    NdServerRulesAgent serializedRulesAgent ) 
  {
    // The state provider is applied before configure, and configure receives null as its third
    // argument.
    NdAgentRulesServiceAgent agent = new NdAgentRulesServiceAgent( serializedRulesAgent );
    applySessionStateProvider( rsc, agent, dispenser );
    agent.configure( dispenser, rsc, null );
    return agent;
  }

  /**
   * Instantiates a service agent from the specified resource.
   * @param rsc Configuration for rules service.
   * @param projectResource Project resource to use.
   * @return Rules service agent.
   */
  protected NdAgentRulesServiceAgent instantiateAgent( 
    NdServiceAgentDispenser dispenser, 
    NdRulesServiceConfig rsc, NdProjectResource projectResource ) 
  {
    // Same order as the serialized variant, but uses the two-argument configure.
    NdAgentRulesServiceAgent agent = new NdAgentRulesServiceAgent( projectResource );
    applySessionStateProvider( rsc, agent, dispenser );
    agent.configure( dispenser, rsc );
    return agent;
  }
  
  /** {@inheritDoc} */
  @Override
  public void disposeAgent( NdServiceAgent serviceAgent )
  {
    localFactoryBase.disposeAgent( serviceAgent );
  }

  /** {@inheritDoc} */
  @Override
  public boolean shouldFactoryBeReset()
  {
    // Stays false when there is no factory factory; when a serialized loader factory exists, only
    // its hasChanged result counts.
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
    // do nothing
  }
    
  /** {@inheritDoc} */
  @Override
  public void disposeFactory()
  {
    // do nothing
  }

  /** {@inheritDoc} */
  @Override
  public void createAgents( int numAgentsToCreate )
  {
    // Bulk creation is delegated, and the count is passed through unchanged.
    localFactoryBase.createAgents( numAgentsToCreate );
  }
}
