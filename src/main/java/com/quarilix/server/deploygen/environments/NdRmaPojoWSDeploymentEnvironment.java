/*
 * Specialises the POJO web-service environment for RMA POJO services. The file generator and
 * server manager type both follow a flag read once when the class is initialised. When the flag is
 * set, the DMP file generator is used and RMI is the only manager type; otherwise the regular
 * generator and JAVA_PRIVATE are used. Template folder, sub-type and the other defaults stay those
 * of the POJO parent.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.webservice.NdDMPQDeployerRmaPojoWSFileGeneratorImpl;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerRmaPojoWSFileGeneratorImpl;

public class NdRmaPojoWSDeploymentEnvironment extends NdPojoWebServiceDeploymentEnvironment
{
    public NdRmaPojoWSDeploymentEnvironment()
    {
        this("RMA_POJO_webservice");
    }

    public NdRmaPojoWSDeploymentEnvironment(String subType)
    {
        super(subType);
    }

    public NdRmaPojoWSDeploymentEnvironment(boolean isRalServer)
    {
        super("RMA_POJO_webservice", isRalServer);
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator()
    {
        if (dmpEnvironment)
        {
            return new NdDMPQDeployerRmaPojoWSFileGeneratorImpl();
        }

        return new NdQDeployerRmaPojoWSFileGeneratorImpl();
    }

    @Override
    public NdConfigDefinitionDefaults getDeploymentManagerDefaults()
    {
        return RMA_WS_DEPLOYMENT_MANAGER_DEFAULTS;
    }

    /**
     * For serverManagerType the default is the first and only valid value, so default and choices
     * always agree; other ids go to the J2EE manager defaults.
     */
    protected static class RmaPojoWsManagerDefaults extends NdJ2EEDeploymentEnvironment.J2EEManagerDefaults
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
         * Builds a fresh one-element array per call. The flag is read here rather than when the
         * defaults object is built, so declaring dmpEnvironment after the instance field still
         * yields its computed value.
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

    protected final static NdConfigDefinitionDefaults RMA_WS_DEPLOYMENT_MANAGER_DEFAULTS = new RmaPojoWsManagerDefaults();

    /**
     * Evaluated once at class initialisation, so later changes in the DMP environment are not seen
     * by this class.
     */
    private static final boolean dmpEnvironment = NdDMPDeploymentUtil.isDMPEnv();
}
