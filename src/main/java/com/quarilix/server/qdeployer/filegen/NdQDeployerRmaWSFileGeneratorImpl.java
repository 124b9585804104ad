/*
 * Provider web-service generator whose template list is always empty, so it contributes no
 * template files of its own.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdQDeployerModel;

public class NdQDeployerRmaWSFileGeneratorImpl extends NdQDeployerProviderWSFileGeneratorImpl {

  @Override
  public String[] getTemplates( NdQDeployerModel deployModel ) throws NdServerException {
    return new String[0];
  }
}
