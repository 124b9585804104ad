/*
 * Extends the provider web-service environment for RMA services, replacing its file generator and
 * its deployment-manager defaults. serverManagerType becomes RMI when a flag, read once at class
 * initialisation, reports a DMP environment, and JAVA_PRIVATE otherwise. Unlike the RMA POJO
 * environment, the file generator here does not depend on that flag.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerRmaWSFileGeneratorImpl;

/**
 * Deployment environment for RMA provider web services.
 */
public class NdRmaWSDeploymentEnvironment extends NdProviderWSDeploymentEnvironment
{
    public NdRmaWSDeploymentEnvironment()
    {
        this("RMA_webservice");
    }

    public NdRmaWSDeploymentEnvironment(String subType)
    {
        super(subType);
    }

    public NdRmaWSDeploymentEnvironment(boolean isRalServer)
    {
        super("RMA_webservice", isRalServer);
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator()
    {
        return new NdQDeployerRmaWSFileGeneratorImpl();
    }

    @Override
    public NdConfigDefinitionDefaults getDeploymentManagerDefaults()
    {
        return RMA_WS_DEPLOYMENT_MANAGER_DEFAULTS;
    }

    /**
     * For serverManagerType the default is the single valid value, so default and choices always
     * agree; other ids defer to the J2EE manager defaults.
     */
    protected static class RmaWsManagerDefaults extends NdJ2EEDeploymentEnvironment.J2EEManagerDefaults
    {

        @Override
        public String getDefaultValue(String id, NdConfigDefaultsContext context)
        {
            if ("serverManagerType".equals(id))
            {
                return serverManagerTypes()[0];
            }
            return super.getDefaultValue(id, context);
        }

        @Override
        public String[] getValidValues(String id, NdConfigDefaultsContext context)
        {
            if ("serverManagerType".equals(id))
            {
                return serverManagerTypes();
            }
            return super.getValidValues(id, context);
        }

        /**
         * The flag is read on each call rather than at construction, so the field declared below
         * the instance still holds its computed value.
         */
        private final String[] serverManagerTypes()
        {
            if (dmpEnvironment)
            {
                return new String[] { NdDeploymentConstants.ServerManagerType.RMI.toString() };
            }

            return new String[] { NdDeploymentConstants.ServerManagerType.JAVA_PRIVATE.toString() };
        }

    }

    protected final static NdConfigDefinitionDefaults RMA_WS_DEPLOYMENT_MANAGER_DEFAULTS = new RmaWsManagerDefaults();

    /**
     * Computed once when the class initialises and shared by every instance and by the defaults
     * object.
     */
    private static final boolean dmpEnvironment = NdDMPDeploymentUtil.isDMPEnv();
}
