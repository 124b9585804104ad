/*
 * Adapts the EJB configuration generator to web-service deployments by overriding its three
 * factory methods, so the inherited generation flow gets web-service sub-config and
 * environment-details generators. The server config generator depends on the system definition's
 * vendor: either of two vendor identifiers yields a NdJavaServerConfigGenerator, while any other
 * vendor, or a null system definition, falls back to the parent's choice.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

public class NdWebServiceConfigGenerator extends NdEJBConfigGenerator
{
    public NdWebServiceConfigGenerator(NdPromProject project, NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition)
    {
        super(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }

    @Override
    protected NdSubConfigGenerator createSubConfigGenerator(NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition)
    {
        return new NdWebServiceSubConfigGenerator(deploymentDefinition, systemDefinition);
    }

    @Override
    protected NdDeploymentEnvironmentDetailsGenerator createDeploymentEnvironmentDetails(NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition)
    {
        return new NdWebServiceDeploymentEnvironmentDetailsGenerator(deploymentDefinition, systemDefinition);
    }

    @Override
    protected NdServerConfigGenerator createServerConfigGenerator(NdPromProject project, NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition)
    {
        // equals is called on the literal, so a null vendor string matches neither identifier and
        // goes to the parent's choice.
        if (systemDefinition != null && "Spring_2_5_6".equals(systemDefinition.getVendor()))
        {
            return new NdJavaServerConfigGenerator(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
        }
        else if (systemDefinition != null && "Spring_3_0_2".equals(systemDefinition.getVendor()))
        {
            return new NdJavaServerConfigGenerator(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
        }
        else
        {
            return super.createServerConfigGenerator(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
        }
    }
}
