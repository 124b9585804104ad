package com.quarilix.server.innovator;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Default implementation of NdAbstractInnovatorRepositoryAccessor.
 *
 * @see com.quarilix.server.innovator.NdAbstractInnovatorRepositoryAccessor
 */
public class NdInnovatorRepositoryAccessorImpl
   extends NdAbstractInnovatorRepositoryAccessor
   implements NdClassLoadingContextConsumer
{
   /**
    * Shared with the caller: the absolute repository folder is written back into this same table.
    */
   private Hashtable settings;
   private String baseFilePath;
   private String accessorName;
   /**
    * Stays null until setClassLoadingContext is called; used both to load the connection class and
    * by the connection it creates.
    */
   private NdClassLoadingContext classLoadingContext;

   private static final Class hashtableType = Hashtable.class;

   /**
    * Instantiate an Innovator Repository accessor.
    * @param config The config item for the database
    * @param dbSettings The database's parameter settings.
    */
   public NdInnovatorRepositoryAccessorImpl (NdConfigItem config, Hashtable dbSettings)
   {
      settings = dbSettings;
      // baseFilePath is set only for these two config types; for any other config it stays null.
      if (config instanceof NdDeploymentManagerConfig)
         baseFilePath = ((NdDeploymentManagerConfig)config).getBaseFilePath ();
      else if (config instanceof NdServiceConfig)
         baseFilePath = ((NdServiceConfig)config).getBaseFilePath ();
   }

   public String getInnovatorRepositoryAccessorName ()
   {
      return accessorName;
   }

   /**
    * Create a connection to the accessor's assigned Innovator Repository.
    * @return A repository connection context, or null when no connection class is set.
    * @exception NdRomException when the connection fails.
    */
   public NdRomConnectionContext getRepositoryConnectionContext () throws NdRomException
   {
      // Stays null when no connection class is configured, and that null is what the method
      // returns.
      NdRomConnectionContext connectionContext = null;

      // make the repository folder absolute, if one is provided

      String repositoryFolder;
      repositoryFolder = (String)settings.get ("com_quarilix_repository_repositoryfolder");
      if ((repositoryFolder != null) &&
          (repositoryFolder.length () > 0))
      {
         // This has to happen before the connection is created, because the connection class is
         // given this same settings table.
         String newFolder = NdServiceConfig.createAbsoluteFileName (
            repositoryFolder, baseFilePath);
         settings.put (
            "com_quarilix_repository_repositoryfolder", newFolder);
      }

      // create the connection only when there is a connection class

      String connectionClass = (String)settings.get
         ("com_quarilix_repository_connectionclass");
      // A missing or empty class name is not an error; no connection is made and null is returned.
      if ((connectionClass != null) && (connectionClass.length () > 0))
      {
         /* Create repository connection and initialize with information we've got */

         NdWorkspaceConnection conn;
         try
         {
            // getConstructor finds only a public constructor, so the class must declare a public
            // constructor taking exactly one Hashtable.
            Constructor con = NdDefaultClassLoadingContext.classForName (
               classLoadingContext, connectionClass).getConstructor (
                  new Class[] {hashtableType});
            conn = (NdWorkspaceConnection)con.newInstance (
               new Object[] {settings});
         }
         catch (Exception e)
         {
            // Any reflective failure is reported as an NdRomException, including a missing class,
            // a missing constructor, or an exception thrown by the constructor.
            throw new NdRomException (e);
         }
         conn.setClassLoadingContext (classLoadingContext);

         connectionContext = connectToRepository (conn);
      }

      return connectionContext;
   }

   /**
    * Set the classloading context to use when creating a connection to the
    * Innovator Repository.
    * @param context Classloading context to use.
    */
   public void setClassLoadingContext (NdClassLoadingContext context)
   {
      classLoadingContext = context;
   }
}
