/*
 * Adjusts the generated server and rule-service configuration for EJB deployments. The
 * server-level initConfig sets calling-context use and a non-threaded async exception multicaster
 * before calling super. The service-level initConfig calls super first and then overwrites the
 * agent factory class, the resetter and reloader, the exception multicasters for the inline
 * environment, and the change monitor factory.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceAgentFactoryChangeMonitorFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * Subclass of NdServerConfigGenerator to override specialized aspects
 * for EJB deployment.
 * 
 */

public class NdEJBServerConfigGenerator extends NdServerConfigGenerator
{

    /**
     * Service-level change monitor class, set only when the deployment manager is enabled and
     * monitors changes.
     */
    private static final String PERIODIC_CHANGE_MONITOR_CLASS = "com.quarilix.server.local.NdServiceAgentFactoryPeriodicChangeMonitor";

    public NdEJBServerConfigGenerator(NdPromProject project, 
            NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, 
            NdSystemDefinition systemDefinition)
    {
            super(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
        } // end constructor
    
    /**
     * Performs EJB specific configuration.
     */
    @Override
    protected void initConfig(NdDeployRulesServerConfig config, NdDeploymentManagerConfig deploymentManagerConfig) throws
                    NdDeploymentGenerationException 
    {
    
        // These are set before super.initConfig runs, so any value the base assigns to the same
        // properties takes precedence.
        config.setUseCallingContext(true);

        config.setServerAsyncExceptionMulticasterFactory(new NdServerAsyncExceptionMulticasterFactory("com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster"));
        
        super.initConfig(config,deploymentManagerConfig);
        
    } // end initConfig
    
    
    @Override
    protected String getConfigDeploymentEnvironment()
    {
         // Same literal that the service-level initConfig compares against when it chooses the
         // non-threaded multicasters.
         return "EJBinline";
    }
    
    /**
     * Performs EJB specific configuration.
     */
    @Override
    protected void initConfig(NdDeployRulesServiceConfig config, NdRuleServiceDefinition ruleServiceDefinition) 
            throws NdDeploymentGenerationException
    {
    
        // Base setup runs first so that every replacement below overrides what it produced.
        super.initConfig(config,ruleServiceDefinition);
        
        // use the non-threaded service agent factory
        config.getServiceAgentFactoryFactory().setJavaName("com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory" );
            
        // replace the resetter
        config.setServiceAgentResetterFactory(new NdServiceAgentResetterFactory(
                "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase"));
        
        // Reloader also has to be replaced
        config.setServiceAgentReloaderFactory(new NdServiceAgentReloaderFactory(
                "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase"));
       
        // Only the environment string equal to the literal returned by
        // getConfigDeploymentEnvironment switches the multicasters; any other EJB environment
        // keeps the base ones.
        if ( getDeploymentDefinition().getDeploymentEnvironment().equals("EJBinline") )
        {
            // inline deployments use non-threaded exception multicasters
            config.setServiceRuntimeExceptionMulticasterFactory(new NdServiceRuntimeExceptionMulticasterFactory("com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"));
            config.setServiceThreadGroupsExceptionMulticasterFactory(new NdServiceThreadGroupsExceptionMulticasterFactory("com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"));
        }
        
   
        NdDeploymentManagerOptions managerOptions = getDeploymentDefinition().getDeploymentManagerOptions();
        // Enabled and monitor-changes must both be true. Otherwise the factory is set to null,
        // which clears any change monitor the base set.
        if (managerOptions.getEnabled() && managerOptions.getMonitorChanges())
        {
            NdServiceAgentFactoryChangeMonitorFactory factory = new NdServiceAgentFactoryChangeMonitorFactory();
            factory.setJavaName(PERIODIC_CHANGE_MONITOR_CLASS);
            // The heartbeat, when present, becomes one string argument; for example, 60 becomes
            // "60".
            Integer assertHeartbeat = managerOptions.getChangeMonitoringHeartbeat();
            if (assertHeartbeat != null)
                factory.setJavaMethodArg(new Object[]
                    { assertHeartbeat.toString() });
            config.setServiceAgentFactoryChangeMonitorFactory(factory);
        } // end if
        else
        {
            config.setServiceAgentFactoryChangeMonitorFactory(null);
        } // end else
        
        
    } // end initConfig
    
} // end class NdEJBServerConfigGenerator
