package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.qdeployer.NdQDeployerModel;

import java.io.File;

/**
 * <code>NdQDeployerDManagerFileGeneratorImpl</code> writes the deployment
 * manager configuration of a deployer model to a file
 */
public class NdQDeployerDManagerFileGeneratorImpl {

  /**
   * Generates the result file
   *
   * @param model the <code>NdQDeployerModel</code> object
   * @param path the path of the file to generate; missing parent directories are created
   * @throws NdServerException
   */
  public void generateFile(NdQDeployerModel model, String path)
    throws NdServerException {
    NdDeploymentManagerConfig config = model.getDeploymentManagerConfig();

    try {
    	File outer = new File(path);
    	File file = outer.getParentFile();
    	// A missing parent directory is created before saving. Failure is reported as
    	// ErrorCreatingFile with the path.
    	if (file != null && !file.exists() && !file.mkdirs()) {
	      throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", path));
    	}
    	NdDeploymentManagerConfigWriter writer = NdDeploymentManagerConfigWriter.
        getDefaultDeploymentManagerConfigWriter();
    	writer.save(path, config);
    }
    catch (NdDeploymentManagerException nds) {
      throw new NdServerException(nds);
    }
  }
}
