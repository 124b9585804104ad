/*
 * Describes a service to deploy by its name, server and service configuration, rules source id and
 * resetter; being Serializable, it can be passed in remote calls.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;

import java.io.Serializable;

public interface NdDeploymentManagerServiceInfo
        extends Serializable {

    public abstract String getServiceName();

    public abstract NdServerConfig getServerConfig();

    public abstract String getRulesSourceId();

    public abstract NdDeploymentManagerServiceResetter getServiceResetter();

    public abstract NdServiceConfig getServiceConfig();
}
