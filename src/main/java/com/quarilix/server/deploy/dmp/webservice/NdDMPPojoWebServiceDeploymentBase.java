/*
 * Starts and stops a POJO web service deployed in a DMP component. initialize reads the first
 * service config for this class's package and records the rules project id. Outside the design
 * environment, it points the project loader at an advisor-project .adb file in the DMP data
 * directory's project cache and publishes that path as a system property. It then ensures a
 * design-environment deployment manager exists, registers the project with it, and runs the
 * inherited startup last. shutdown runs the inherited shutdown and then passes the same project id
 * with true, so it relies on initialize having set projectId.
 */
package com.quarilix.server.deploy.dmp.webservice;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.webservice.NdPojoWebServiceDeploymentBase;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.util.NdSystemProperties;

import java.io.File;

/**
 * POJO Web Service Deployment Base used in creating Decision Services using
 * DMP Framework
 */
public class NdDMPPojoWebServiceDeploymentBase extends NdPojoWebServiceDeploymentBase
{
    /**
     * Rules project id, written by initialize and read again by shutdown; it stays null if
     * initialize fails before the id is read.
     */
    private String projectId;
    /**
     * Called by deployment framework when starting web service.
     */
    public void initialize() throws NdServerException
    {
        try
        {
            NdDeployRulesServiceConfig config = (NdDeployRulesServiceConfig)
                getServerConfigFactory(NdBeanInfo.getPackageName(this.getClass()))
                .getServerConfig().getServiceConfig()[0];

            NdSerializedRulesProjectLoaderFactory projectInfo =                
                config.getRulesServiceAgentFactoryFactory().
                    getSerializedRulesProjectLoaderFactory();
            
            projectId = projectInfo.getId();
            
            if (NdDMPUtil.isInDmpComponent() &&
                ! NdDMPUtil.isDesignEnvironment()) {                                

                // outside the design environment, use the project file from the project cache
                File dmpDataDirInstancePrj = new File(NdSystemProperties.getSystemProperty(
                    "DMP_DATA_DIR"), "DMP-INF/projectCache/" + projectId);

                String[] prjFiles = dmpDataDirInstancePrj.list();

                // Matching ignores case, so Advisor-Project-1.ADB qualifies; each match overwrites
                // the project path, so with several matches the last name in list order wins.
                for (String s : prjFiles) {
                    if (s.toLowerCase().startsWith("advisor-project") &&
                        s.toLowerCase().endsWith(".adb")) {
                        projectInfo.setProject(dmpDataDirInstancePrj + "/" + s);
                        NdSystemProperties.setSystemProperty("nd.adbFileNameForDMPStagingAndProd",
                            projectInfo.getProject());
                    }
                }
            }

            NdDMPDeploymentManagerUtil.createDeploymentManagerForDesignEnvironmentIfNotAvailable();
                                    
            NdDMPDeploymentManagerUtil.manageRegisteredProjectsForDeploymentManager(projectId, false);

            // The inherited startup runs only after the project path is chosen and the project is
            // registered with the deployment manager.
            super.initialize();
        }
        catch (RuntimeException ex)
        {
            // Any runtime failure, including a failed cast of the first service config, reaches
            // the deployment framework as an NdServerException.
            throw new NdServerException(ex);
        }
    }

    /**
     * Shuts down the web service.
     */
    public void shutdown() throws NdServerException
    {
        super.shutdown();
        NdDMPDeploymentManagerUtil.manageRegisteredProjectsForDeploymentManager(projectId, true);
    }
}
