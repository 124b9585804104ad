/*
 * Abstract stateful server base with no behaviour of its own, where each constructor hands its
 * arguments unchanged to the matching NdAsynchronousStatefulMtsServer constructor.
 */
package com.quarilix.server.deploy.mts;

import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.local.NdLocalServerException;

public abstract class NdStatefulMtsServer
    extends NdAsynchronousStatefulMtsServer
{
    /**
     * This is the only constructor that declares no NdLocalServerException, so a subclass using it
     * need not handle that checked exception.
     */
    protected NdStatefulMtsServer()
    {
        super();
    }

    protected NdStatefulMtsServer(NdServerDeploymentContext ctx)
        throws NdLocalServerException
    {
        super(ctx);
    }

    protected NdStatefulMtsServer(String serverId)
        throws NdLocalServerException
    {
        super(serverId);
    }

    protected NdStatefulMtsServer(String serverId,
                                  Object[] args
                                  )
        throws NdLocalServerException
    {
        super(serverId,
              args
              );
    }
}
