/*
 * Builds the QDeployer sub-config for MDB deployments. createSubConfig makes an empty MDB
 * sub-config and initConfig fills it. The EJB settings from the superclass go in first, followed
 * by the reply and request domain type, which are looked up by key in the system's environment
 * settings.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.qdeployer.subconfig.NdMDBQDeployerSubConfig;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdMDBSubConfigGenerator extends NdEJBSubConfigGenerator {

    public NdMDBSubConfigGenerator(NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition) {
        super(deploymentDefinition, systemDefinition);
    }

    public NdQDeployerSubConfig createSubConfig() {
        NdMDBQDeployerSubConfig mdbConfig = new NdMDBQDeployerSubConfig();
        initConfig(mdbConfig);
        return mdbConfig;
    }

    /**
     * Callers must pass an NdMDBQDeployerSubConfig, as createSubConfig does; any other type fails
     * the cast with ClassCastException.
     */
    protected void initConfig(NdQDeployerSubConfig config) {
        try {
            super.initConfig(config);
            NdMDBQDeployerSubConfig mdbConfig = (NdMDBQDeployerSubConfig)config;
            NdSystemEnvironmentSettings environmentSettings =
                _systemDefinition.getEnvironmentSettings();
            mdbConfig.setReply(environmentSettings.get("reply"));
            mdbConfig.setRequestDomainType(environmentSettings.get(
                "requestDomainType"));
        } catch (NdConfigurationException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }
}
