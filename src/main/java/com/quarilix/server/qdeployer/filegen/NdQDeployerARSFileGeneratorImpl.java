package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfigWriter;

import java.io.File;

/**
 * <code>NdQDeployerARSFileGeneratorImpl</code> writes the server configuration
 * and the optional sub configuration of a deployer model to a file
 */
public class NdQDeployerARSFileGeneratorImpl {

  /**
   * Generates the result file
   *
   * @param model the <code>NdQDeployerModel</code> object
   * @param path the path of the file to generate; missing parent directories are created
   * @throws NdServerException
   */
  public void generateFile(NdQDeployerModel model, String path)
    throws NdServerException {
      NdDeployRulesServerConfig serverConfig = model.getServerConfig();
      NdQDeployerSubConfig subConfig = model.getSubConfig();
      
      File outer = new File(path);
      // The parent directory of the target path must exist before anything is written.
      File file = outer.getAbsoluteFile().getParentFile();
      // An existing directory is reused. The method fails only when the directory is still missing
      // after mkdirs returns false.
      if (!file.exists() && !file.mkdirs()) {
        throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", path));
      }
   	  NdServerConfigWriter configWriter = NdServerConfigWriter.getDefaultServerConfigWriter();
   	  // The server configuration is always saved. The sub configuration is saved to the same path
   	  // afterwards, and only when the model has one.
   	  configWriter.save(path, serverConfig);
  	  if (subConfig != null) {
    	NdQDeployerSubConfigWriter qsubWriter = NdQDeployerSubConfigWriter.getDefaultQDeployerSubConfigWriter();
      	qsubWriter.save(path, subConfig);
  	  }
  }
}
