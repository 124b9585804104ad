/*
 * Manages only asynchronous local services: newService builds NdAsyncLocalService instances from
 * the server thread group and exception listener, with this manager as event dispatcher, and
 * checkManageable rejects any other service type with a manager runtime exception.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManagerRuntimeException;
import com.quarilix.server.config.NdServiceConfig;

public class NdAsyncLocalServiceManager
   extends NdLocalServiceManager
{

   public NdAsyncLocalServiceManager (final NdServerId aServerId)
   {
      super (aServerId);
   }

   protected void checkManageable (final NdService aService)
   {
      if (!(aService instanceof NdAsyncLocalService))
         throw new NdServiceManagerRuntimeException (getServerId (), NdStrings.lookup ("ServiceIsNotManageable"));
   }

   protected NdService newService (final NdServiceId aServiceId, final NdServiceConfig aServiceConfig)
   {
      return new NdAsyncLocalService (aServiceId, aServiceConfig, getServerThreadGroup (),
         getServerExceptionListener (), this);
   }

}
