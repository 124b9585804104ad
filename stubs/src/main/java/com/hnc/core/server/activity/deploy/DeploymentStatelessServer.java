/* Stand-in for the MBPA process platform's stateless rules server, built with the platform's deployment log and, in class-loading mode, the rule set's class loader. */
package com.hnc.core.server.activity.deploy;

import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServerException;

public class DeploymentStatelessServer extends NdStatelessServer
{
    public DeploymentStatelessServer(NdServerConfig config, DeploymentLogger log) throws NdLocalServerException
    {
        super(config);
    }

    public DeploymentStatelessServer(NdServerConfig config, DeploymentLogger log, ClassLoader loader) throws NdLocalServerException
    {
        super(config);
    }
}
