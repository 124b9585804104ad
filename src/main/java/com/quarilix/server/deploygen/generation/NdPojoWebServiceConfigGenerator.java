/*
 * Assembles the configuration generators for a POJO web-service deployment. The superclass drives
 * generation, and this subclass supplies the web-service sub-config and environment-details
 * generators plus a POJO web-service server config generator. The constructor passes the caller's
 * delegate server class on to that server generator, which uses it to choose the server factory
 * class.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

public class NdPojoWebServiceConfigGenerator extends NdConfigGenerator {

    public NdPojoWebServiceConfigGenerator(NdPromProject project,
        NdRuleServiceDefinition ruleServiceDefinition,
        NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition, Class delegateServerClass) {
        // The delegate is assigned only after the superclass constructor returns, so anything that
        // constructor does with the server generator sees a null delegate.
        super(project, ruleServiceDefinition, deploymentDefinition,
            systemDefinition);
        ((NdPojoWebServiceServerConfigGenerator)getServerConfigGenerator()).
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
     * Has to return an NdPojoWebServiceServerConfigGenerator, since the constructor casts the
     * server config generator to that type.
     */
    protected NdServerConfigGenerator createServerConfigGenerator(
        NdPromProject project, 
        NdRuleServiceDefinition ruleServiceDefinition,
        NdDeploymentDefinition deploymentDefinition, 
        NdSystemDefinition systemDefinition) {
        return new NdPojoWebServiceServerConfigGenerator(project,
            ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }
}
