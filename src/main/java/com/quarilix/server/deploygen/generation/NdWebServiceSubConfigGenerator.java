/*
 * Builds the web-service variant of the deployer sub-configuration.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.server.qdeployer.subconfig.NdWebQDeployerSubConfig;

public class NdWebServiceSubConfigGenerator extends NdEJBSubConfigGenerator
{
    public NdWebServiceSubConfigGenerator(NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition)
    {
        super(deploymentDefinition, systemDefinition);
    }

    /**
     * A new web sub-config is filled by the inherited initConfig, so it gets the EJB sub-config
     * generator's settings on the web type.
     */
    @Override
    public NdQDeployerSubConfig createSubConfig()
    {
        final NdWebQDeployerSubConfig config = new NdWebQDeployerSubConfig();

        initConfig(config);

        return config;
    }
}
