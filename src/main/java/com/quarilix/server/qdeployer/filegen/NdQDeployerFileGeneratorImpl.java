/*
 * Defines what a deployment file generator must provide: writing a named file from a model, a
 * finishing step for that model, a settable single template, per-model templates and loader, and a
 * vendor-relative path.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.qdeployer.NdQDeployerModel;

public interface NdQDeployerFileGeneratorImpl extends NdQDeployerConstants
{
  public abstract void generateFile(NdQDeployerModel model, String file)
    throws NdServerException;
  void finalizeGeneration(NdQDeployerModel model) throws NdServerException;

  String getTemplate();

  void setTemplate(String template);

  String[] getTemplates(NdQDeployerModel model)
  throws NdServerException;

  NdQDeployerTemplateLoader getTemplateLoader(NdQDeployerModel model);

  String getVendorRelativePath();
}
