/*
 * Exception subclass of NdServerDeploymentAccessException that carries the NdServerId of the
 * affected server and adds no state or behaviour of its own.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServerId;

public class NdServerDeploymentIllegalStateException
   extends NdServerDeploymentAccessException
{
   /**
    * Each constructor forwards its arguments unchanged to the superclass constructor with the same
    * parameters.
    */
   public NdServerDeploymentIllegalStateException(NdServerId serverId)
   {
      super(serverId);
   }

   public NdServerDeploymentIllegalStateException(NdServerId serverId, String message)
   {
      super(serverId, message);
   }

   public NdServerDeploymentIllegalStateException(NdServerId serverId, Throwable sourceThrowable)
   {
      super(serverId, sourceThrowable);
   }

   public NdServerDeploymentIllegalStateException(NdServerId serverId, String message, Throwable sourceThrowable)
   {
      super(serverId, message, sourceThrowable);
   }
}
