/*
 * Static helpers that list choices driven by the template tree: the environment directories under
 * the template home, and the client types and vendors for a deployment definition or environment.
 * Lookups that go beyond the directory listing are passed on to NdQDeployerTemplateLoader.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;

import java.io.File;
import java.io.FilenameFilter;

public class NdDeploymentTemplatesMgr
{
  public static String[] getEnvironmentList() throws NdServerException
  {
    String result[] = null;
    File templatesDir = new File(NdQDeployerTemplateLoader.getTemplateHome());

    // Keeps only subdirectories and drops version-control folders. File.list returns null when the
    // template home is not a readable directory, and its order is not specified.
    result = templatesDir.list(new FilenameFilter()
    {
      public boolean accept(File directory, String fileName)
      {
        return (new File(directory, fileName)).isDirectory() && 
               !"CVS".equals(fileName) && !".svn".equals(fileName);
      }
    });

    return result;
  }

  public static String[] getClientTypeList(NdDeploymentDefinition ndfs) throws NdServerException
  {
    NdDeploymentEnvironment env = ndfs.getDeploymentEnvironmentEnum();
    NdDeploymentConstants.ServerType serverType = ndfs.getServerTypeEnum();
    // Combines the environment's template sub-directory for the target language, the server type's
    // sub-directory and the clients directory.
    return NdQDeployerTemplateLoader.getClientTypeList( env.getTemplateSubdir(ndfs.getTargetLanguageEnum()), serverType.getTemplateSubdir(), getClientsDirectory(ndfs) );
  }
  
  /**
   * The clients directory, placed under the target language's template sub-directory
   * when there is one.
   */
  public static String getClientsDirectory(NdDeploymentDefinition ndfs) {
  	String userCodeDir = ndfs.getTargetLanguageEnum().getTemplateSubDirectory();
  	if (userCodeDir == null) {
  		return "clients";
  	}
  	// Uses the platform separator; for example, a sub-directory "x" gives "x/clients" on Unix-like
  	// systems.
  	return new File(userCodeDir, "clients").getPath();
  }

  public static String[] getVendorList(NdDeploymentEnvironment env, NdDeploymentConstants.ServerType serverType) throws NdServerException
  {
    String result[] = null;
    // A null environment gives null without calling the loader.
    if (env == null)
    {
      return null;
    }

    result = NdQDeployerTemplateLoader.getVendorList(env, serverType.getTemplateSubdir());

    // An empty vendor array is turned into null, so callers get null both for no environment and
    // for no vendors.
    if (result.length == 0)
    {
      result = null;
    }

    return result;
  }
}
