/*
 * Configures deployment for the EJB environment on top of NdQDeployerDetails. The constructor
 * installs a deployment generator built around the EJB file generator, and the other methods
 * supply EJB-specific settings. The server and service defaults choose non-threaded multicasters
 * and local dispenser resetters and reloaders, with extra settings only when the deployment
 * environment is exactly EJBinline. createSubConfig installs the EJB sub-config, whose target
 * language createExtractor reads. addDeploymentCode and hasRequiredTemplates work from template
 * names defined in NdQDeployerDeploymentFileTypes.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerEJBExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerEJBFileGeneratorImpl;
import com.quarilix.server.qdeployer.subconfig.NdEJBQDeployerSubConfig;
import com.quarilix.template.repository.NdRomException;

import java.util.Vector;

public class NdQDeployerEJBDetails extends NdQDeployerDetails {
    public NdQDeployerEJBDetails() throws NdRomException {
        setDeploymentGenerator(new NdQDeployerDeploymentGenerator(new NdQDeployerEJBFileGeneratorImpl()));
    }

    public String getDeploymentEnvironmentDirectory() { return "ejb"; }

    protected void setServerDefaultsForDepEnv() {
        getServerConfig().setUseCallingContext(true);
        // Only the exact string EJBinline, compared case-sensitively, adds the non-threaded async
        // multicaster; this method leaves other environments' multicaster factory as it was. A
        // null environment throws NullPointerException here.
        if (getServerConfig().getDeploymentEnvironment().equals("EJBinline")) {
                getServerConfig().
                        setServerAsyncExceptionMulticasterFactory(
                                new NdServerAsyncExceptionMulticasterFactory(
                                    "com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster"));
        }
    }

    protected void setServiceDefaultsForDepEnv() {
        // An existing agent factory factory is kept and only its class name is changed, so its
        // other settings survive. A new one is created only when none is set.
        if (getService().getServiceAgentFactoryFactory() != null) {
            getService().getServiceAgentFactoryFactory().
                    setJavaName("com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory");
        } else {
            getService().setServiceAgentFactoryFactory(
                    new NdServiceAgentFactoryFactory(
                        "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory"));
        }
        // The resetter and reloader factories are replaced unconditionally, overwriting whatever
        // the service held.
        getService().setServiceAgentResetterFactory(
                new NdServiceAgentResetterFactory(
                        "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase"));
        getService().setServiceAgentReloaderFactory(
                new NdServiceAgentReloaderFactory(
                        "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase"));
        if (getServerConfig().getDeploymentEnvironment().equals("EJBinline")) {
            getService().setServiceRuntimeExceptionMulticasterFactory(
                new NdServiceRuntimeExceptionMulticasterFactory(
                            "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"));
            getService().setServiceThreadGroupsExceptionMulticasterFactory(
                new NdServiceThreadGroupsExceptionMulticasterFactory(
                        "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"));
        }
    }

    public void createExtractor() throws NdRomException {
        // Without a project, no extractor is created and any one already set stays. The target
        // language is read from the sub-config, so a sub-config must be set, for example by
        // createSubConfig, before this runs.
        if (getProject() != null) {
            setExtractor(new NdQDeployerEJBExtractor(getProject(),
                                                     getSchemaSupport(),
                                                     getSubConfig().getTargetLanguage()));
        }
    }

    public void createSubConfig() {
        setSubConfig(new NdEJBQDeployerSubConfig());
    }

    public void addDeploymentCode() throws NdServerException
    {
        // The file generator builds the template list from this details object; this method only
        // passes the result to addDepCodeTemplatesToList.
        addDepCodeTemplatesToList(getDeploymentGenerator().
                                      getFileGenerator().
                                          getTemplates(this));
    }

    public boolean hasRequiredTemplates(Vector templateNames) {
        // The base check must pass first. Then all five EJB names (bean, business, home, remote
        // and client) must be present, matched by string equality. For example, a list missing
        // PrefixTitleHome.java returns false even when the base check passed.
        boolean    bReturn = super.hasRequiredTemplates(templateNames);
        if (bReturn == true) {
            if (templateNames.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_BEAN) &&
                templateNames.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_BUSINESS) &&
                templateNames.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_HOME) &&
                templateNames.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_REMOTE) &&
                templateNames.contains(NdQDeployerDeploymentFileTypes.TEMPLATE_CLIENT)) {
                bReturn = true;
            }
            else {
                bReturn = false;
            }
        }

        return bReturn;
    }

    public boolean isNewWebService() {
        return false;
    }
}
