/*
 * Produces EJB sub-configurations. createSubConfig builds an NdEJBQDeployerSubConfig and runs
 * initConfig on it, which applies the base settings and then copies the system definition's vendor
 * setting into the dynamic config. Configuration errors surface as NdWrappedRuntimeException, so
 * callers handle no checked exception.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.qdeployer.subconfig.NdEJBQDeployerSubConfig;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * NdSubConfigGenerator subclass that knows how to generate
 * configuration settings specialized for EJB
 * deployment
 *
 */

public class NdEJBSubConfigGenerator extends NdSubConfigGenerator
{
    public NdEJBSubConfigGenerator(NdDeploymentDefinition deploymentDefinition, 
            NdSystemDefinition systemDefinition)
    {
        super( deploymentDefinition, systemDefinition );
    } // end constructor
    
    @Override
    public NdQDeployerSubConfig createSubConfig()
    {
        NdEJBQDeployerSubConfig config = new NdEJBQDeployerSubConfig();
        // Passing the EJB instance is what makes the downcast in initConfig valid.
        initConfig(config);
        return config;
    } // end createSubConfig
    
    /**
     * Initializes the EJB specific aspects of the EJB sub-config.
     */
    @Override
    protected void initConfig(NdQDeployerSubConfig config)
    {
        try
        {
            super.initConfig(config);
            
            // Requires a non-null system definition, and a config that is an
            // NdEJBQDeployerSubConfig as created by createSubConfig; any other type fails the
            // cast.
            NdSystemEnvironmentSettings   environmentSettings = _systemDefinition.getEnvironmentSettings();
            ((NdEJBQDeployerSubConfig)config).setDynamicConfig(environmentSettings.getVendorSetting());
        }
        catch (NdConfigurationException e)
        {
            // Wraps the checked configuration error because the overridden signature declares no
            // checked exceptions.
            throw new NdWrappedRuntimeException(e);
        }
    } // end initConfig
        
} // end class NdEJBSubConfigGenerator
