/*
 * Adapts the POJO web-service environment for provider-style services: sub-type "provider", the
 * provider file generator, the generic web-service extractor and its value mapper. The config
 * generator is the parent's POJO web-service generator, but bound to NdWebServiceProvider instead
 * of NdStatelessServer. Template folder, type and default tables stay those of the parent, and the
 * RMA web-service environment builds on this class.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploy.webservice.java.NdRulesWebServiceValueMapper;
import com.quarilix.server.deploy.webservice.java.NdWebServiceProvider;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdPojoWebServiceConfigGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerProviderWSFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerWebServiceExtractor;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdProviderWSDeploymentEnvironment extends NdPojoWebServiceDeploymentEnvironment {

    /**
     * Returned by getSubType, and through it by getSubTypeSubDirectory, whatever id reached the
     * constructors.
     */
    private static final String PROVIDER_SUB_TYPE = "provider";

    public NdProviderWSDeploymentEnvironment() {
        this("Provider_webservice");
    }

    public NdProviderWSDeploymentEnvironment(final String subType) {
        super(subType);
    }

    public NdProviderWSDeploymentEnvironment(final boolean isRalServer) {
        super("Provider_webservice", isRalServer);
    }

    public NdProviderWSDeploymentEnvironment(final String subType, final boolean isRalServer) {
        super(subType, isRalServer);
    }

    @Override
    public String getSubType() {
        return PROVIDER_SUB_TYPE;
    }

    @Override
    public String getSubTypeSubDirectory(final NdDeploymentConstants.TargetLanguage ideLanguage) {
        return getSubType();
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator() {
        return new NdQDeployerProviderWSFileGeneratorImpl();
    }

    /**
     * Only the server class argument differs from the parent's call to the same generator.
     */
    @Override
    public NdConfigGenerator createConfigGenerator(NdPromProject promProject,
            NdRuleServiceDefinition rsd,
            NdDeploymentDefinition dd,
            NdSystemDefinition sd) {

        return new NdPojoWebServiceConfigGenerator(promProject, rsd, dd, sd, NdWebServiceProvider.class);
    }

    /**
     * A null rules project gives null; otherwise NdQDeployerWebServiceExtractor is used in place
     * of the parent's Java web-service extractor.
     */
    @Override
    public NdQDeployerExtractor createExtractor(NdPromRulesProject rp,
            NdRomSchemaSupport rps,
            String generatedClassPath)
            throws NdRomException {
        if (rp == null) {
            return null;
        }

        return new NdQDeployerWebServiceExtractor(rp, rps, generatedClassPath);
    }

    @Override
    public String getServiceAgentValueMapperFactoryClass() {

        return NdRulesWebServiceValueMapper.class.getName();

    }

}
