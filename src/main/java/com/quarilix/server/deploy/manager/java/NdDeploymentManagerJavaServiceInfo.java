package com.quarilix.server.deploy.manager.java;

import com.quarilix.server.base.NdManagedServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManagerException;
import com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.manager.NdAbstractDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetter;

/**
 * Represent the service info that is used by the Deployment Manager to access information related to a particular
 * service and the server that is running that service.
 */
public class NdDeploymentManagerJavaServiceInfo extends NdAbstractDeploymentManagerServiceInfo
{
   private NdServerConfig serverConfig;

   private NdDeploymentManagerServiceResetter resetter;

   /**
    * Construct an NdDeploymentManagerJavaServiceInfo for the given service. When a resetter is to be included, a
    * resetter is created that resets the service through the server's service manager. If useCallbackResetter is
    * null, the factory's setting is used.
    * 
    * @param factoryConfig factory supplying the default callback resetter setting
    * @param serverConfig configuration of the server
    * @param server server running the service
    * @param serviceName name of the service
    * @param versionState version state of the service
    * @param useCallbackResetter callback resetter setting, or null for the factory's setting
    */
   public NdDeploymentManagerJavaServiceInfo(NdDeploymentManagerServiceInfoFactory factoryConfig,
      NdServerConfig serverConfig, NdServer server, String serviceName, String versionState, String useCallbackResetter)
   {

      // An explicit useCallbackResetter overrides the factory's setting; only null falls back to
      // it.
      super(server, serverConfig, serviceName, versionState,
         (useCallbackResetter != null) ? useCallbackResetter
            : factoryConfig.getUseCallbackResetter());
      setServerConfig(serverConfig);
      // includeResetter and server are read after the superclass constructor has received the
      // resolved setting. Without a resetter, getServiceResetter returns null and the server
      // manager support posts a status instead of resetting the service.
      if (includeResetter)
      {
         this.resetter = new ServerServiceResetter(this.server);
      }
   }

   /**
    * Uses the factory's callback resetter setting.
    */
   public NdDeploymentManagerJavaServiceInfo(NdDeploymentManagerServiceInfoFactory factoryConfig,
      NdServerConfig serverConfig, NdServer server, String serviceName, String versionState)
   {
      this(factoryConfig, serverConfig, server, serviceName, versionState, null);
   }

   /**
    * Get the service resetter associated with this service info.
    * 
    * @return The service resetter associated with this service info.
    */
   @Override
   public NdDeploymentManagerServiceResetter getServiceResetter()
   {
      return this.resetter;
   }

   private void setServerConfig(NdServerConfig serverConfig)
   {
      this.serverConfig = serverConfig;
   }

   @Override
   public NdServerConfig getServerConfig()
   {
      return this.serverConfig;
   }

   // inner class for reset implementation
   private static class ServerServiceResetter implements NdDeploymentManagerServiceResetter
   {
      private NdServer server;

      ServerServiceResetter(NdServer server)
      {
         this.server = server;
      }

      @Override
      public void resetService(String serviceName) throws NdDeploymentManagerException
      {

         // Assumes the server's service manager is an NdManagedServiceManager. A failed cast is a
         // RuntimeException and is wrapped like the other failures.
         try
         {
            ((NdManagedServiceManager) server.getServiceManager()).resetService(server.getService(serviceName));
         }
         catch (NdServiceException ex)
         {
            // Every failure surfaces as NdDeploymentManagerException, which the reset task catches
            // and prints only in debug mode.
            throw new NdDeploymentManagerException(ex);
         }
         catch (NdServiceManagerException ex)
         {
            throw new NdDeploymentManagerException(ex);
         }
         catch (RuntimeException ex)
         {
            throw new NdDeploymentManagerException(ex);
         }

      }
   }

}
