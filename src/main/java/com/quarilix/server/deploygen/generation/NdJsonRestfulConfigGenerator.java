/*
 * Assembles the configuration generators for a JSON REST deployment. The superclass drives
 * generation, and this subclass supplies the web-service sub-config and environment-details
 * generators plus a JSON REST server config generator. The constructor then hands the caller's
 * delegate server class to that server generator, which uses it to pick the server factory class.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * Config generator for Json REST deployments.
 *
 */
public class NdJsonRestfulConfigGenerator extends NdConfigGenerator {

    public NdJsonRestfulConfigGenerator(NdPromProject project,
        NdRuleServiceDefinition ruleServiceDefinition,
        NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition, Class delegateServerClass) {
        // The delegate is set only after this call returns, so any work the superclass constructor
        // does with the server generator sees a null delegate.
        super(project, ruleServiceDefinition, deploymentDefinition,
            systemDefinition);
        ((NdJsonRestfulServerConfigGenerator)getServerConfigGenerator()).
            setDelegateServerClass(delegateServerClass);
    }
    
    protected NdSubConfigGenerator createSubConfigGenerator(
        NdDeploymentDefinition deploymentDefinition, 
        NdSystemDefinition systemDefinition) {
        return new NdWebServiceSubConfigGenerator(deploymentDefinition,
            systemDefinition);
    }

    protected NdDeploymentEnvironmentDetailsGenerator
        createDeploymentEnvironmentDetails(NdDeploymentDefinition
        deploymentDefinition, NdSystemDefinition systemDefinition) {
        return new NdWebServiceDeploymentEnvironmentDetailsGenerator(
            deploymentDefinition, systemDefinition);
    }

    /**
     * Must return an NdJsonRestfulServerConfigGenerator, because the constructor casts the server
     * config generator to that type and would throw ClassCastException for any other type.
     */
    protected NdServerConfigGenerator createServerConfigGenerator(
        NdPromProject project, 
        NdRuleServiceDefinition ruleServiceDefinition,
        NdDeploymentDefinition deploymentDefinition, 
        NdSystemDefinition systemDefinition) {
        return new NdJsonRestfulServerConfigGenerator(project,
            ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }
}
