package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdFileProjectResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * <code>NdRulesProjectFileLoader</code> is a factory for project resources that resolve to a project file in the
 * base file path environment of a configuration.
 * 
 * 
 */
public class NdRulesProjectFileLoader implements ModifiableResource, NdRulesProjectLoader
{
  private String projectPath;  
  /**
   * Index 0 is the project file and later entries are its resources; lastModifiedTimes uses the
   * same indexes. Null until the first successful getRulesProject.
   */
  private String[] projectFiles;
  private String id;
  private long[] lastModifiedTimes;
    
  /**
   * Constructs an NdRulesProjectFileLoader for a project file loaded from the
   * base file path environment.
   * 
   * @param serviceConfig The service configuration.
   * @param projectPath   The path to the project file, relative to the base file path.
   */
  public NdRulesProjectFileLoader( NdServiceConfig serviceConfig, String projectPath )
  {
    this( serviceConfig, projectPath, null );
  }
  
  /**
   * Constructs an NdRulesProjectFileLoader for a project file loaded from the
   * base file path environment.
   * 
   * @param serviceConfig The service configuration.
   * @param projectPath   The path to the project file, relative to the base file path.
   * @param id            The identifier of the resource.
   */
  public NdRulesProjectFileLoader( NdServiceConfig serviceConfig, String projectPath, String id )
  {
    initPaths( serviceConfig.getBaseFilePath(), projectPath, id );
  }
  
  /**
   * Constructs an NdRulesProjectFileLoader for a project file loaded from the
   * base file path environment.
   * 
   * @param deploymentConfig The deployment manager configuration.
   * @param projectPath      The path to the project file, relative to the base file path.
   */
  public NdRulesProjectFileLoader( NdDeploymentManagerConfig deploymentConfig, String projectPath )
  {
    this( deploymentConfig, projectPath, null );
  }
  
  /**
   * Constructs an NdRulesProjectFileLoader for a project file loaded from the
   * base file path environment.
   * 
   * @param deploymentConfig The deployment manager configuration.
   * @param projectPath      The path to the project file, relative to the base file path.
   * @param id               The identifier of the resource. 
   */
  public NdRulesProjectFileLoader( NdDeploymentManagerConfig deploymentConfig, String projectPath, String id )
  {
    initPaths( deploymentConfig.getBaseFilePath(), projectPath, id );
  }

  private void initPaths( String baseFilePath, String projectPath, String id )
  {
    if ( null == id ) {
      // The default id is the path as given, before environment expansion and resolution against
      // the base path.
      this.id = projectPath;
    }
    else {
      this.id = id;
    }
    
    try {
      // Environment references are expanded before the path is resolved against the base. An
      // IOException is reported with the unexpanded path.
      this.projectPath = NdServiceConfig.createAbsoluteFileName( NdSystemProperties.replaceAllEnv( projectPath ), baseFilePath );
    }
    catch ( IOException e ) {
      throw new NdServerRuntimeException(
          NdStrings.formatOne( "FailureLoadingProject", projectPath ),
          e );
    }
  }
    
  /** {@inheritDoc} */
  @Override
  public NdProjectResource getRulesProject( NdClassLoadingContext classLoadingContext )
  {
    NdFileProjectResource projectResource = null;
    
    try {
      projectResource = new NdFileProjectResource( projectPath, classLoadingContext );
    }
    catch ( NdResourceException resourceException ) {
      throw new NdServerRuntimeException(
          NdStrings.formatOne("FailureLoadingProject", projectPath),
          resourceException );
    }
    catch ( Error e ) {
      // Print the error in debug mode, then rethrow it.
      if ( NdSystemProperties.isDebugModeEnabled() ) {
        e.printStackTrace();
      }
      
      throw e;
    }
    
    // File times are captured only on the first successful load; later loads do not refresh them.
    // The lock keeps concurrent first loads from both filling them.
    synchronized ( this ) {
      if ( null == projectFiles ) {
        loadFileTimes( projectResource.getResources() );
      }
    }
    
    return projectResource;
  }
    
  private void loadFileTimes( NdResource[] resources )
  {
    
    // One slot for the project file plus one per resource; a project with 2 resources gives 3
    // entries.
    String[] files = new String[resources.length + 1];
    files[0] = projectPath;
    File f = new File( projectPath );
    String path = f.getParent();
    
    if ( null != path ) {
      // Resource locations resolve relative to the project file's directory; with no parent, null
      // is passed as the base.
      path += File.separator;
    }
    
    for ( int i = 0; i < resources.length; i++ ) {
      files[i + 1] = NdServiceConfig.createAbsoluteFileName(resources[i].getLocation(), path);
    }  
    
    lastModifiedTimes = new long[files.length];
    
    for ( int i = 0; i < files.length; i++ ) {
      f = new File( files[i] );
      // File.lastModified returns 0 for a missing file, so a file that appears later counts as a
      // change.
      lastModifiedTimes[i] = f.lastModified();
    } 
    
    // Assigned last because a non-null value tells the other methods that the times are filled.
    projectFiles = files;
  }

  /** {@inheritDoc} */
  @Override
  public String getId()
  {
    return id;
  }

  /** {@inheritDoc} */
  @Override
  public void setId( String theID )
  {
    id = theID;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasChanged()
  {
    boolean fileHasChanged = false;
    
    // Stored times are updated as changes are found, so each modification is reported once. Before
    // any load, this call loads the project and reports no change.
    if ( null != projectFiles && projectFiles.length > 0 ) {
      File f = null;
      long lastModified = 0;
      
      for ( int i = 0; i < projectFiles.length; i++ ) {
        f = new File( projectFiles[i] );
        lastModified = f.lastModified();
        
        if ( lastModified != lastModifiedTimes[i] ) {
          lastModifiedTimes[i] = lastModified;
          fileHasChanged = true;
        }
        
        f = null;
      }
    }
    else {
      getRulesProject( null );
    }
    
    return fileHasChanged;
  }
  
  /** {@inheritDoc} */
  @Override
  public Date getLastModified()
  {
    Date dateModified = null;
    
    // The result is the newest time among all files. For example, a project file at 100 and a
    // resource at 250 give 250.
    if ( null == projectFiles || projectFiles.length < 1 ) {
      getRulesProject( null );
    }
    
    if ( null != projectFiles && projectFiles.length >= 1 ) {
      File f = new File( projectFiles[0] );
      long lastModified = 0;
      long fileLastModified = f.lastModified();
      
      for ( int i = 1; i < projectFiles.length; i++ ) {
        f = new File( projectFiles[i] );
        lastModified = f.lastModified();
        
        if ( lastModified > fileLastModified ) {
          fileLastModified = lastModified;
        }       
      } 
      
      dateModified = new Date( fileLastModified );
    }
    
    return dateModified;
  }

}
