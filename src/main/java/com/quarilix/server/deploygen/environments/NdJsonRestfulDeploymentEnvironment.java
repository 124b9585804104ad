/*
 * Configures the JSON REST variant of the POJO web-service deployment. It keeps the parent's
 * template folder, type and default tables. It swaps in the JSON file generator, the JSON config
 * generator bound to NdStatelessServer, the Java web-service extractor and the JSON value mapper.
 * Each create method that returns an object builds a new one per call.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.webservice.java.NdRulesJsonRestfulValueMapper;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdJsonRestfulConfigGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaWebServiceExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJsonRestfulFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdJsonRestfulDeploymentEnvironment extends NdPojoWebServiceDeploymentEnvironment {

    /**
     * Fixed sub-type reported by getSubType, whatever id the constructors passed to the
     * superclass.
     */
    private static final String JSON_REST_SUB_TYPE = "json_rest";

    /**
     * The no-argument and boolean constructors supply the id "Json_RESTful"; the String
     * constructors pass the caller's id through unchanged.
     */
    public NdJsonRestfulDeploymentEnvironment() {
        this("Json_RESTful");
    }

    public NdJsonRestfulDeploymentEnvironment(final String subType) {
        super(subType);
    }

    public NdJsonRestfulDeploymentEnvironment(final boolean isRalServer) {
        super("Json_RESTful", isRalServer);
    }

    public NdJsonRestfulDeploymentEnvironment(final String subType, final boolean isRalServer) {
        super(subType, isRalServer);
    }

    /**
     * Resolves through getSubType, so the sub-type folder is "json_rest" for every target
     * language.
     */
    @Override
    public String getSubTypeSubDirectory(final NdDeploymentConstants.TargetLanguage ideLanguage) {
        return getSubType();
    }

    @Override
    public String getSubType() {
        return JSON_REST_SUB_TYPE;
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator() {
        return new NdQDeployerJsonRestfulFileGeneratorImpl();
    }

    @Override
    public NdConfigGenerator createConfigGenerator(final NdPromProject promProject,
            final NdRuleServiceDefinition rsd,
            final NdDeploymentDefinition dd,
            final NdSystemDefinition sd) {
        return new NdJsonRestfulConfigGenerator(promProject, rsd, dd, sd, NdStatelessServer.class);
    }

    /**
     * A null rules project yields null instead of an extractor, so callers must handle that case;
     * rps and generatedClassPath are passed on unchecked.
     */
    @Override
    public NdQDeployerExtractor createExtractor(final NdPromRulesProject rp,
            final NdRomSchemaSupport rps,
            final String generatedClassPath)
            throws NdRomException {
        if (rp == null) {
            return null;
        }
        return new NdQDeployerJavaWebServiceExtractor(rp, rps, generatedClassPath);
    }

    /**
     * Returns the mapper's fully qualified class name rather than an instance, replacing the Java
     * web-service mapper named by the parent.
     */
    @Override
    public String getServiceAgentValueMapperFactoryClass() {

        return NdRulesJsonRestfulValueMapper.class.getName();

    }

}
