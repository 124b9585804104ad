/*
 * Adds no logic to NdAsynchronousStatefulServerDeployment; each constructor forwards a deployment
 * handler plus a config factory, a file name, or a file name with arguments.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.local.NdLocalServerException;

public class NdStatefulServerDeployment extends NdAsynchronousStatefulServerDeployment
{

// PUBLIC INTERFACE

    public NdStatefulServerDeployment()
    {
    }

    /**
     * Configuration comes from the given factory rather than from a file.
     */
    public NdStatefulServerDeployment(Object aDeploymentHandler, NdServerConfigFactory aConfigFactory) throws NdLocalServerException
    {
        super(aDeploymentHandler, aConfigFactory);
    }

    public NdStatefulServerDeployment(Object aDeploymentHandler, String aConfigFileName) throws NdLocalServerException
    {
        super(aDeploymentHandler, aConfigFileName);
    }

    /**
     * The additional configuration arguments travel with the file name to the superclass
     * unchanged.
     */
    public NdStatefulServerDeployment(Object aDeploymentHandler, String aConfigFileName, Object[] aArgs) throws NdLocalServerException
    {
        super(aDeploymentHandler, aConfigFileName, aArgs);
    }
}
