package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * Generates the configuration classes for the given deployment definition that can be used to
 * provide data to a Rule service.
 */
public class NdProviderWSConfigGenerator extends NdConfigGenerator
{
    //-------------------------------------------------------------------------------
    //  NdProviderWSConfigGenerator()
    //-------------------------------------------------------------------------------
    /**
     * Creates a new instance of NdProviderWSConfigGenerator for the given
     * rule application and deployment definition.
     *
     * @param project the rule application project.
     * @param ruleServiceDefinition the rule service definition
     * @param deploymentDefinition the deployment definition.
     * @param systemDefinition the system definition.
     */
    public NdProviderWSConfigGenerator(NdPromProject project,
                                       NdRuleServiceDefinition ruleServiceDefinition,
                                       NdDeploymentDefinition deploymentDefinition,
                                       NdSystemDefinition systemDefinition)
    {
        // This constructor only passes its arguments on. The subclass changes which generators are
        // created, through the three factory methods below.
        super(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }

    //-------------------------------------------------------------------------------
    //  createSubConfigGenerator()
    //-------------------------------------------------------------------------------
    /**
     * Creates the sub-config generator that will provide the sub-config object for the
     * sub-config file [<i>managerName</i>_<i>serverName</i>.cfg].
     *
     * @param deploymentDefinition the deployment definition to be used to create the sub-config
     * @param systemDefinition the system definition.
     * @return an NdSubConfigGenerator.
     */
    protected NdSubConfigGenerator createSubConfigGenerator(NdDeploymentDefinition deploymentDefinition,
                                                            NdSystemDefinition systemDefinition)
    {
        // Provider web services reuse the web service subconfig generator, so the sub-config file
        // has the same contents as for other web service deployments.
        return new NdWebServiceSubConfigGenerator(deploymentDefinition, systemDefinition);
    }

    //-------------------------------------------------------------------------------
    //  createDeploymentEnvironmentDetails()
    //-------------------------------------------------------------------------------
    /**
     * Creates the deployment environment details generator that will provide the deployment
     * environment details object for the deployment services context file (deployservices.xml)
     * to be used with Java stateless or stateful application server deployments.
     *
     * @param deploymentDefinition the deployment definition to be used to create the deployment environment details.
     * @param systemDefinition the system definition.
     * @return a NdDeploymentEnvironmentDetailsGenerator.
     */
    protected NdDeploymentEnvironmentDetailsGenerator createDeploymentEnvironmentDetails(
                                    NdDeploymentDefinition deploymentDefinition, 
                                    NdSystemDefinition systemDefinition)
    {
        // The environment details also come from the web service generator. The provider variant
        // differs only in the server configuration.
        return new NdWebServiceDeploymentEnvironmentDetailsGenerator(deploymentDefinition, systemDefinition);
    }

    //-------------------------------------------------------------------------------
    //  createServerConfigGenerator()
    //-------------------------------------------------------------------------------
    /**
     * Creates the server config generator that will provide the deployment manager configuration object
     * for the deploy services configuration file [<i>managerName</i>.cfg].
     *
     * @param project the rule application project.
     * @param ruleServiceDefinition the RuleService definition for the service to be deployed.
     * @param deploymentDefinition the deployment definition to be used to create the server configuration.
     * @param systemDefinition the system definition.
     * @return an NdServerConfigGenerator.
     */
    protected NdServerConfigGenerator createServerConfigGenerator(NdPromProject project,
                                                                  NdRuleServiceDefinition ruleServiceDefinition,
                                                                  NdDeploymentDefinition deploymentDefinition,
                                                                  NdSystemDefinition systemDefinition)
    {
        // The provider-specific server generator overrides the deployment environment and the
        // server factory class. It does so after the base initialization has set both.
        return new NdProviderWSServerConfigGenerator(project, ruleServiceDefinition,
                                                                     deploymentDefinition, systemDefinition);
    }
}
