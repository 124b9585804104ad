/*
 * Template-driven file generator for the RMA POJO web service. It supplies a fixed list of five
 * template keys and reads each one from a classpath resource named after that key, instead of
 * using the parent's template lookup. Parameter names for each entry point come straight from that
 * entry point.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;

public class NdQDeployerRmaPojoWSFileGeneratorImpl extends NdQDeployerPojoWebServiceFileGeneratorImpl {

  public static final String RMA_DYNAMIC_REST_APP = "RmaDynamicRestApp";
  public static final String RMA_DYNAMIC_REST = "RmaDynamicRest";
  public static final String RMA_DYNAMIC_REQUEST_INPUT = "RmaDynamicRequestInput";
  public static final String RMA_DYNAMIC_REST_PROVIDER = "RmaDynamicRestProvider";

  public NdQDeployerRmaPojoWSFileGeneratorImpl() {
  }

  public String[] getTemplates( NdQDeployerModel deployModel ) throws NdServerException {
    // The keys are fixed and never depend on deployModel. Each key is later passed to
    // loadTemplate, which turns it into a resource name.
    return new String[] { "PrefixTitle.java", RMA_DYNAMIC_REST_APP + ".java", RMA_DYNAMIC_REST + ".java",
        RMA_DYNAMIC_REQUEST_INPUT + ".java", RMA_DYNAMIC_REST_PROVIDER + ".java" };
  }

  protected String loadTemplate( NdQDeployerModel deployModel, String templateKey ) throws NdServerException {
    // Example: key "RmaDynamicRest.java" resolves to
    // "/com/quarilix/server/deploygen/builders/RMA_POJO_webservice_RmaDynamicRest.java.template".
    String resourceName = "/com/quarilix/server/deploygen/builders/" + "RMA_POJO_webservice_" + templateKey + ".template";
    // Starts as an empty array; a read failure is rethrown, so an empty template is never returned
    // silently.
    byte[] fileData = new byte[0];
    try {
      fileData = NdIOUtil.readResourceFile(getClass(), resourceName, null, false);
    } catch (IOException ioe) {
      throw new NdServerException(NdStrings.formatOne("ErrorLoadingTemplate", resourceName), ioe);
    }
    // Decodes the bytes with the platform default charset.
    return new String(fileData);
  }

  /**
   * Takes parameter names from the entry point through the inherited helper, not from any other
   * source.
   */
  protected String[] getActualParamNames( NdDeployRulesServiceConfig serviceConfig,
                                          NdDeployRulesServiceEntryPointConfig entryPoint ) throws NdServerException, NdRomException {
    return getParamNamesFromEntryPoint(serviceConfig, entryPoint);
  }
}
