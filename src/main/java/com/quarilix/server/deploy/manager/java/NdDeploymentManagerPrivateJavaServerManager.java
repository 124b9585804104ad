/*
 * Creates a Java server manager whose work is done by a deployment manager, either one passed in
 * or one built in this process from a configuration. The factory-only constructor runs
 * loadInProcessServerManager before the base constructor. That method opens the configuration
 * named by the factory and parses it with NdDeploymentManager.getConfig. It then marks the
 * configuration private, creates the deployment manager and returns that manager's server manager
 * registered under the factory's name. Failures at each stage are rethrown as
 * NdDeploymentManagerRuntimeException, with a localized NdStrings message naming the configuration
 * path.
 */
package com.quarilix.server.deploy.manager.java;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.util.NdClassLoadingContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Java server manager backed by an in-process (private) deployment manager.
 *
 */
public class NdDeploymentManagerPrivateJavaServerManager extends NdDeploymentManagerJavaServerManagerBase {

  /**
   * Uses a deployment manager the caller already created, so no configuration is loaded.
   */
  public NdDeploymentManagerPrivateJavaServerManager( NdDeploymentManagerServerManagerFactory factory, NdDeploymentManager manager ) {
    super( factory, manager );
  }

  /**
   * Static because it is evaluated inside the super(...) argument of the factory-only constructor,
   * before the instance exists.
   */
  private static NdDeploymentManagerJavaServerManagerBase loadInProcessServerManager( NdDeploymentManagerServerManagerFactory factory ) {
    NdDeploymentManagerJavaServerManagerBase serverManager;
    String dmConfigPath = factory.getPrivateDeploymentManagerConfigPath();
    InputStream is;
    try {
      // Resolution order is a URL with a protocol, then any path containing ':' as a file, then a
      // classpath resource, then a file. For example "dm.xml" with base resource path "/conf" is
      // looked up as resource "conf/dm.xml", and if that is missing it is read as file "dm.xml"
      // under the base file path.
      try {
        // Assume it is a URL....
        is = new URL( dmConfigPath ).openStream();
      } catch( MalformedURLException ex ) {
        if( dmConfigPath.indexOf( ':' ) != -1 ) {
          // This smells like an absolute path (file:/... unc:\\... etc).
          is = new FileInputStream( dmConfigPath );
        } else {
          String path;
          // A leading '/' means a path from the classpath root, so the base resource path is
          // ignored and the slash is dropped, as class loader resource names take none.
          if( dmConfigPath.startsWith( "/" ) ) {
            path = dmConfigPath.substring( 1 );
          } else {
            String basePath = factory.getBaseResourcePath();
            if( basePath != null ) {
              // Normalizes the base to the form "dir/" so that joining it with the path gives
              // exactly one separator.
              if( basePath.startsWith( "/" ) ) {
                basePath = basePath.substring( 1 );
              }
              if( !basePath.endsWith( "/" ) ) {
                basePath += "/";
              }
              path = basePath + dmConfigPath;
            } else {
              path = dmConfigPath;
            }
          }
          NdClassLoadingContext classLoadingContext = factory.getClassLoadingContext();
          if( classLoadingContext != null ) {
            is = classLoadingContext.getResourceAsStream( path );
          } else {
            is = factory.getClass().getClassLoader().getResourceAsStream( path );
          }
          // When the resource is not found, falls back to the file system and resolves a relative
          // path against the base file path when one is set. A missing file surfaces as the
          // IOException caught below.
          if( is == null ) {
            File f = new File( dmConfigPath );
            if( !f.isAbsolute() ) {
              String baseFilePath = factory.getBaseFilePath();
              if( baseFilePath != null ) {
                f = new File( baseFilePath, dmConfigPath );
              }
            }
            is = new FileInputStream( f );
          }
        }
      }
    } catch( IOException ex ) {
      throw new NdDeploymentManagerRuntimeException( NdStrings.formatWithArg( "UnableToLoadInProcessDMConfig", dmConfigPath ), ex );
    }

    NdDeploymentManagerConfig dmConfig;
    try {
      dmConfig = NdDeploymentManager.getConfig( is, factory.getClassLoadingContext(), null );
    } catch( NdDeploymentManagerException ex ) {
      throw new NdDeploymentManagerRuntimeException( NdStrings.formatWithArg( "UnableToLoadInProcessDMConfig", dmConfigPath ), ex );
    } finally {
      try {
        is.close();
      } catch( IOException ex ) {
        throw new NdDeploymentManagerRuntimeException( ex );
      }
    }
    NdDeploymentManager dmanager;
    try {
      // The configuration is flagged private before the deployment manager is created from it.
      dmConfig.setPrivate( true );
      dmanager = NdDeploymentManager.createDeploymentManager( dmConfig );
    } catch( NdDeploymentManagerException ex ) {
      throw new NdDeploymentManagerRuntimeException( NdStrings.formatWithArg( "ErrorCreatingInProcessDMFromConfig", dmConfigPath ), ex );
    }

    // Looks the server manager up by the factory's name; a result not of the Java base type throws
    // ClassCastException at this cast.
    serverManager = (NdDeploymentManagerJavaServerManagerBase)dmanager.getDeploymentManagerServerManager( factory.getServerManagerName() );
    if( serverManager == null ) {
      throw new NdDeploymentManagerRuntimeException( NdStrings.formatWithTwoArgs( "UnableToFindInProcessDeploymentManagerServerManager", factory.getServerManagerName(), dmanager.getConfig().getName() ) );
    }

    return serverManager;
  }

  public NdDeploymentManagerPrivateJavaServerManager( NdDeploymentManagerServerManagerFactory factory ) {
    super( loadInProcessServerManager( factory ) );
  }

}
