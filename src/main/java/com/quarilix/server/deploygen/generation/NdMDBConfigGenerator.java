/*
 * Configures generation for MDB deployments by reusing the EJB config generator and swapping in
 * two MDB-specific factories. One builds the message-driven sub-config and the other builds the
 * environment details, while the server config generator and the rest of the flow come from the
 * superclass.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * Config generator for MDB deployments.
 */
public class NdMDBConfigGenerator extends NdEJBConfigGenerator {

    public NdMDBConfigGenerator(NdPromProject project,
        NdRuleServiceDefinition ruleServiceDefinition,
        NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition) {
        super(project, ruleServiceDefinition, deploymentDefinition,
            systemDefinition);
    }

    /**
     * Replaces the EJB sub-config generator with one that also adds the reply and request domain
     * type settings to the sub-config.
     */
    protected NdSubConfigGenerator createSubConfigGenerator(
        NdDeploymentDefinition deploymentDefinition, 
        NdSystemDefinition systemDefinition) {
        return new NdMDBSubConfigGenerator(deploymentDefinition,
            systemDefinition);
    }

    protected NdDeploymentEnvironmentDetailsGenerator 
        createDeploymentEnvironmentDetails(
        NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition) {
        return new NdMDBDeploymentEnvironmentDetailsGenerator(
            deploymentDefinition, systemDefinition);
    }
}
