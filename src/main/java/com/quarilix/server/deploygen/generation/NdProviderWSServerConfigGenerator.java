package com.quarilix.server.deploygen.generation;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

/**
 * A generator that creates the server configuration.
 */
public class NdProviderWSServerConfigGenerator extends NdServerConfigGenerator
{
    //-------------------------------------------------------------------------------
    //  NdProviderWSServerConfigGenerator()
    //-------------------------------------------------------------------------------
    /**
     * Creates a new instance of NdProviderWSServerConfigGenerator for the given rule application,
     * Rule Service, and deployment definition.
     *
     * @param project the rule application project.
     * @param ruleServiceDefinition the RuleService definition for the service to be deployed.
     * @param deploymentDefinition the deployment definition to be used to create the server configuration.
     * @param systemDefinition the system definition.
     */
    public NdProviderWSServerConfigGenerator(NdPromProject project,
                                             NdRuleServiceDefinition ruleServiceDefinition,
                                             NdDeploymentDefinition deploymentDefinition,
                                             NdSystemDefinition systemDefinition)
    {
        // This constructor only passes its arguments on. The subclass changes the result only in
        // initConfig.
        super(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
    }

    //-------------------------------------------------------------------------------
    //  initConfig()
    //-------------------------------------------------------------------------------
    /**
     * Initializes the deploy services configuration.
     *
     * @param serverConfig the deploy rules server configuration.
     * @param managerConfig the deployment manager configuration for the environment settings.
     * @throws NdDeploymentGenerationException if some configuration data is not complete.
     */
    protected void initConfig(NdDeployRulesServerConfig serverConfig,
                              NdDeploymentManagerConfig managerConfig) throws NdDeploymentGenerationException
    {
        // Must run first, because the base sets the deployment environment and the server factory
        // class, and both are overwritten below.
        super.initConfig(serverConfig, managerConfig);
        // This replaces the value from getConfigDeploymentEnvironment, whatever the deployment
        // definition says.
        serverConfig.setDeploymentEnvironment("Java");
        // This replaces the server superclass set by the base with the provider class, which is
        // resolved once and cached in webServiceProviderClass.
        serverConfig.getServerFactory().setJavaName((webServiceProviderClass == null ?
                        (webServiceProviderClass = classForName("com.quarilix.server.deploy.webservice.java.NdWebServiceProvider")) :
                        webServiceProviderClass)
                        .getName());
    }

    /**
     * Lazily resolved class of the web service provider.
     */
    static Class webServiceProviderClass;

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no try block and no
     * throws clause.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
