/*
 * Builds the server config for a JSON REST deployment on top of the shared server config
 * generator. initConfig first lets the superclass fill the config. It then marks the environment
 * as Java, names the server factory class and rewrites every service entry point id into a Java
 * name. The delegate server class is optional and is injected through setDelegateServerClass.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.template.repository.NdPromProject;

public class NdJsonRestfulServerConfigGenerator
    extends NdServerConfigGenerator {

    /**
     * Optional server factory class; when it is null, initConfig uses NdStatelessServer instead.
     */
    private Class delegateServerClass;

    public NdJsonRestfulServerConfigGenerator(NdPromProject project, 
        NdRuleServiceDefinition ruleServiceDefinition,
        NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition) {
        super(project, ruleServiceDefinition, deploymentDefinition,
            systemDefinition);
    }

    protected void initConfig(NdDeployRulesServerConfig config, 
        NdDeploymentManagerConfig deploymentManagerConfig) 
        throws NdDeploymentGenerationException {
        // The superclass runs first so that the values set below override whatever it wrote to the
        // same fields.
        super.initConfig(config, deploymentManagerConfig);
        config.setDeploymentEnvironment("Java");
        if (delegateServerClass != null) {
            config.getServerFactory().setJavaName(delegateServerClass.
                getName());
        } else {
            config.getServerFactory().setJavaName(NdStatelessServer.class.
                getName());
        }
        NdRulesServiceConfig[] rulesServiceConfig = config.
            getRulesServiceConfig();
        // Each entry point id of each rules service is replaced in place with its converted Java
        // name; an empty array of services or entry points leaves the config unchanged.
        for (int i = 0; i < rulesServiceConfig.length; i++) {
            NdServiceEntryPointConfig[] serviceEntryPointConfig =
                rulesServiceConfig[i].getServiceClientContextFactory().
                getServiceEntryPointConfig();
            for (int j = 0; j < serviceEntryPointConfig.length; j++) {
                String javaName = NdDeploymentUtil.convertStringToJavaName(
                    serviceEntryPointConfig[j].getEntryPointId());
                serviceEntryPointConfig[j].setEntryPointId(javaName);
            }
        }
    }

    /**
     * Must be called before initConfig for the delegate to take effect, since initConfig reads the
     * field when it runs.
     */
    public void setDelegateServerClass(Class delegateServerClass) {
        this.delegateServerClass = delegateServerClass;
    }
}
