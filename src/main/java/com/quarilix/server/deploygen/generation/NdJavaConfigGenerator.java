/*
 * Chooses the Java in-line variant of the configuration generator by overriding only the server
 * config generator factory, which returns an NdJavaServerConfigGenerator. The other collaborators
 * come from NdConfigGenerator's own factory methods.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * NdConfigGenerator subclass that knows how to generate Java in-line
 * deployments.
 *
 */

public class NdJavaConfigGenerator extends NdConfigGenerator
{
    
    public NdJavaConfigGenerator(NdPromProject project, 
            NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, 
            NdSystemDefinition systemDefinition)
    {
        super( project, ruleServiceDefinition, deploymentDefinition, systemDefinition );
    } // end constructor

    
    @Override
    protected NdServerConfigGenerator createServerConfigGenerator(NdPromProject project,
            NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition,
            NdSystemDefinition systemDefinition)
    {
        // The Java server generator derives the server factory class name from code generation
        // options and the vendor.
        return new NdJavaServerConfigGenerator(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }
    
    
} // end class NdJavaConfigGenerator
