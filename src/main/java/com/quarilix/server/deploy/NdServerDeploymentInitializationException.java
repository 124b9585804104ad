/*
 * Exception subclass of NdServerDeploymentAccessException keyed by an NdServerId, with no fields
 * or logic beyond what the superclass provides.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServerId;

public class NdServerDeploymentInitializationException
   extends NdServerDeploymentAccessException
{
   /**
    * All four constructors pass server id, message and cause straight through, so any formatting
    * or chaining happens in the superclass.
    */
   public NdServerDeploymentInitializationException(NdServerId serverId)
   {
      super(serverId);
   }

   public NdServerDeploymentInitializationException(NdServerId serverId, String message)
   {
      super(serverId, message);
   }

   public NdServerDeploymentInitializationException(NdServerId serverId, Throwable sourceThrowable)
   {
      super(serverId, sourceThrowable);
   }

   public NdServerDeploymentInitializationException(NdServerId serverId, String message, Throwable sourceThrowable)
   {
      super(serverId, message, sourceThrowable);
   }
}
