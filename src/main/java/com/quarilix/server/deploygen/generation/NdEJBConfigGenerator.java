/*
 * Supplies EJB variants of the configuration generator's collaborators by overriding three factory
 * methods: the sub-config generator, the server config generator and the deployment environment
 * details generator. Each override only constructs the EJB class from the definitions it receives.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * NdConfigGenerator subclass that knows how to generate EJB
 * deployments.
 *
 */

public class NdEJBConfigGenerator extends NdConfigGenerator
{
    
    public NdEJBConfigGenerator(NdPromProject project, 
            NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, 
            NdSystemDefinition systemDefinition)
    {
        super( project, ruleServiceDefinition, deploymentDefinition, systemDefinition );
    } // end constructor
    
    @Override
    protected NdSubConfigGenerator createSubConfigGenerator( NdDeploymentDefinition deploymentDefinition/* do not use _deploymentDefinition */,
                    NdSystemDefinition systemDefinition )
    {
        // The EJB sub-config generator produces an NdEJBQDeployerSubConfig that carries the
        // vendor-specific dynamic setting.
        return new NdEJBSubConfigGenerator(deploymentDefinition, systemDefinition);
    } // end createSubConfigGenerator
    
    @Override
    protected NdServerConfigGenerator createServerConfigGenerator(NdPromProject project,
            NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition,
            NdSystemDefinition systemDefinition)
    {
        // The EJB server generator sets non-threaded agents, multicasters and the periodic change
        // monitor on top of the base configuration.
        return new NdEJBServerConfigGenerator(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }

    @Override
    protected NdDeploymentEnvironmentDetailsGenerator createDeploymentEnvironmentDetails(
                    NdDeploymentDefinition deploymentDefinition,
                    NdSystemDefinition systemDefinition)
    {
        
        return new NdEJBDeploymentEnvironmentDetailsGenerator(deploymentDefinition, systemDefinition);
    }
} // end class NdEJBConfigGenerator
