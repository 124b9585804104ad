/*
 * Static checks on the hosting environment and on a project's deployment state. isDMPEnv is true
 * for any value of DMP_ENV, including "design". isProjectDeployed looks for projectName.war under
 * CATALINA_HOME/webapps, and the registration handler uses it to decide whether to add or drop a
 * project.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.util.NdSystemProperties;

import java.io.File;

public class NdDMPDeploymentUtil {

  private static final String dmpEnvironmentProperty = "nd.enableDMPEnvironment";

  public static boolean isDMPEnv() {
    boolean result = false;
    String dmpEnv = NdSystemProperties.getSystemProperty("DMP_ENV");
    if (dmpEnv != null) {
      result = true;
    }
    return result;
  }

  /**
   * True only when .NET support is off, DMP_COMPONENT_INSTANCE_UUID is set,
   * nd.enableDMPEnvironment is true and the context class can be loaded. A SecurityException while
   * reading these leaves the result false.
   */
  public static boolean isRunningInDMP() {
    boolean result = false;

    try {
      try {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
          String componentInstanceUuid = System.getenv("DMP_COMPONENT_INSTANCE_UUID");
          boolean dmpEnvironmentDesired = NdSystemProperties.getBooleanSystemProperty(dmpEnvironmentProperty);
          if (componentInstanceUuid != null && dmpEnvironmentDesired)
          {
            result = true;
          }
        }
      } catch (SecurityException e1) {

      }
      if (result) {
        Class.forName("com.fico.dmp.context.DMPContext");
        // ensure class is loaded; might throw ClassNotFoundException.
        // Do not want to catch ClassNotFoundException unless "result" is true.
      }
    } catch (ClassNotFoundException e) {
      result = false;
    }

    return result;
  }

  public static boolean isProjectDeployed(String projectName) {
    File deploymentDir = new File(NdSystemProperties.getSystemProperty("CATALINA_HOME"), "webapps");
    File war = new File(deploymentDir, projectName + ".war");
    return war.exists();
  }

  public static boolean isK8sCompilationJobEnabled() {
      // Delegates to the component feature manager for the K8S_COMPILATION_JOB_FOR_DM feature.
      return NdDMComponentFeatureManager.getInstance().isFeatureActive(NdComponentFeature.K8S_COMPILATION_JOB_FOR_DM);
  }

}
