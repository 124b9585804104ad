/*
 * Ties a server configuration source to the key used to group deployments, and is serializable so
 * it can travel with deployment state.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;

import java.io.Serializable;

/**
 * Provides context for loading of server configuration.
 *
 * @see com.quarilix.server.config.NdServerConfigFactory
 *
 */
public interface NdServerDeploymentContext extends NdServerConfigFactory, Serializable {
    public NdServerConfig getServerConfig() throws NdServerException;

    /**
     * The key selects the shared registry entry and must not be null.
     */
    public Object getServerConfigKey();
}
