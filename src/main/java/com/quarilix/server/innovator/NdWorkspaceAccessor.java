package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;

/**
 * An Innovator Repository accessor for an arbitrary Workspace Connection.
 *
 * @see com.quarilix.server.innovator.NdAbstractInnovatorRepositoryAccessor
 * @see com.quarilix.repository.base.NdWorkspaceConnection
 */
public class NdWorkspaceAccessor
   extends NdAbstractInnovatorRepositoryAccessor
{
   /**
    * Passed in by the caller and not copied, so changes made here are visible to the caller.
    */
   private NdWorkspaceConnection connection;
   private String accessorLabel;
   /**
    * Stays null unless the config is one of the two types checked in the constructor.
    */
   private String baseFilePath;
   private String accessorName;

   /**
    * Instantiate an Innovator Repository accessor for an arbitrary Workspace
    * Connection.
    * @param config The config item for the database
    * @param workspaceConnection  Connection to an Innovator Repository.
    */
   public NdWorkspaceAccessor (NdConfigItem config,
       NdWorkspaceConnection workspaceConnection)
   {
       // Builds an accessor with no name, so getInnovatorRepositoryAccessorName returns null.
       this (config, workspaceConnection, null);
   }

   public NdWorkspaceAccessor (NdConfigItem config,
       NdWorkspaceConnection workspaceConnection, String name)
   {
      accessorName = name;
      connection = workspaceConnection;
      if (config instanceof NdDeploymentManagerConfig)
         baseFilePath = ((NdDeploymentManagerConfig)config).getBaseFilePath ();
      else if (config instanceof NdServiceConfig)
         baseFilePath = ((NdServiceConfig)config).getBaseFilePath ();
   }

   public String getInnovatorRepositoryAccessorName ()
   {
      return accessorName;
   }

   public NdRomConnectionContext getRepositoryConnectionContext () throws NdRomException
   {
      // resolve a file repository's folder against the base file path

      NdWorkspaceConnection connectionClone = connection;
      // Only file repositories have a folder to resolve; any other connection is used as it was
      // given.
      if (connectionClone instanceof NdFileRepositoryConnection)
      {
         // The folder is resolved against the base path and written back into the same connection
         // object on every call.
         String absoluteRepositoryName = NdServiceConfig.createAbsoluteFileName (
            ((NdFileRepositoryConnection)connectionClone).getRepositoryFolder (), baseFilePath);

         ((NdFileRepositoryConnection)connectionClone).setRepositoryFolder (absoluteRepositoryName);
      }
      return connectToRepository (connectionClone);
   }
}
