package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Date;

/**
 * <code>NdRulesProjectInMemoryLoader</code> is a factory for in-memory RPK resources 
 * 
 *
 */
public class NdRulesProjectInMemoryLoader implements NdRulesProjectLoader,
		                                         NdRomSchemaConstants
{
  private NdProjectResource rulesProject;
  private String projectName;
  private String id;
  
  public NdRulesProjectInMemoryLoader( NdServiceConfig serviceConfig, String projectName, String theId, NdProjectResource rulesProject )
  {
    this.rulesProject = rulesProject;
    this.projectName=  projectName;
    // The id falls back to the project name when none is given.
    id = theId != null ? theId : projectName;
  }

  /** Returns the in-memory RPK resource */
  @Override
  public NdProjectResource getRulesProject( NdClassLoadingContext classLoadingContext )
  {
    // The class loading context is ignored; the same held resource is returned on every call.
    return rulesProject;
  }
  
  public void setRulesProject( NdProjectResource newProject )
  {
    // hasChanged stays false after a replacement, so a factory reset is never triggered by it.
    rulesProject = newProject;
  }
  
  /** Returns the RPK id */
  @Override
  public String getId()
  {
    return id;
  }
  
  /** Sets the RPK id */
  @Override
  public void setId( String id )
  {
    this.id = id;
  }
  
  String getProjectName()
  {
    return projectName;
  }
  
  /** In-memory RPK never changes */
  @Override
  public boolean hasChanged()
  {
    return false;
  }
  
  /** In-memory RPK last modified date is unknown */    
  @Override
  public Date getLastModified()
  {
    // Null means the date is unknown.
    return null;
  }
}
