/*
 * Defines the base POJO web-service deployment that several of these environments extend: fixed
 * type and template names, two shared tables of configuration defaults, and factories for the file
 * generator, config generator and extractor. The config generator is bound to NdStatelessServer,
 * and both default tables restrict serverType to stateless. getSubTypeSubDirectory goes through
 * getSubType, so a subclass that overrides only the sub-type also moves its sub-type folder.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.webservice.java.NdRulesJavaWebServiceValueMapper;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdPojoWebServiceConfigGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaWebServiceExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerPojoWebServiceFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * Environment for Pojo Web services.
 */
public class NdPojoWebServiceDeploymentEnvironment extends NdJ2EEDeploymentEnvironment {

    /**
     * Protected and static so subclasses share one instance; any POJO-based environment that does
     * not override the getters hands out these same objects.
     */
    protected static final NdConfigDefinitionDefaults DD_DEFAULTS = new PojoDeploymentDefaults();

    protected static final NdConfigDefinitionDefaults SD_DEFAULTS = new PojoSystemDefaults();

    /**
     * Reported by getSubType regardless of the id given to the constructors.
     */
    private static final String POJO_SUB_TYPE = "pojo";

    /**
     * Without arguments the id "POJO_webservice" is used; the String constructors let subclasses
     * pass their own.
     */
    public NdPojoWebServiceDeploymentEnvironment() {
        this("POJO_webservice");
    }

    public NdPojoWebServiceDeploymentEnvironment(final String subTypeId) {
        super(subTypeId);
    }

    public NdPojoWebServiceDeploymentEnvironment(final boolean isRalServer) {
        super("POJO_webservice", isRalServer);
    }

    public NdPojoWebServiceDeploymentEnvironment(final String subTypeId, final boolean isRalServer) {
        super(subTypeId, isRalServer);
    }

    /**
     * The language is ignored, so every target uses the "webservice" template folder unless a
     * subclass overrides this.
     */
    @Override
    public String getTemplateSubdir(final NdDeploymentConstants.TargetLanguage ideLanguage) {
        return "webservice";
    }

    /**
     * Dispatches to getSubType, so the RMA POJO web service, which does not override getSubType,
     * gets "pojo" here.
     */
    @Override
    public String getSubTypeSubDirectory(final NdDeploymentConstants.TargetLanguage ideLanguage) {
        return getSubType();
    }

    @Override
    public String getType() {
        return "webservice";
    }

    @Override
    public String getSubType() {
        return POJO_SUB_TYPE;
    }

    @Override
    public NdConfigDefinitionDefaults getSystemDefinitionDefaults() {
        return SD_DEFAULTS;
    }

    @Override
    public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
        return DD_DEFAULTS;
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator() {
        return new NdQDeployerPojoWebServiceFileGeneratorImpl();
    }

    @Override
    public NdConfigGenerator createConfigGenerator(NdPromProject promProject,
            NdRuleServiceDefinition rsd,
            NdDeploymentDefinition dd,
            NdSystemDefinition sd) {

        return new NdPojoWebServiceConfigGenerator(promProject, rsd, dd, sd, NdStatelessServer.class);
    }

    /**
     * Deployment table. threaded defaults to true and may be true or false. usingAbsolutePath
     * defaults to true, and true is its only valid value. ruleAgentPoolingPolicy may be FIXED or
     * DYNAMIC, and serverType is limited to stateless. Any other id falls through to the base
     * implementation.
     */
    protected static class PojoDeploymentDefaults extends NdConfigDefinitionDefaultsImpl {

        /**
         * Built once per class load; callers receive FIXED before DYNAMIC.
         */
        private static final String[] poolingPolicies = {
                NdDeploymentConstants.RuleAgentPoolingPolicy.FIXED.toString(),
                NdDeploymentConstants.RuleAgentPoolingPolicy.DYNAMIC.toString()
        };

        /**
         * Get the default value for the id
         */
        @Override
        public String getDefaultValue(final String id, final NdConfigDefaultsContext context) {
            if ("threaded".equals(id)) {
                return Boolean.TRUE.toString();
            }
            if ("usingAbsolutePath".equals(id)) {
                return Boolean.TRUE.toString();
            }
            return super.getDefaultValue(id, context);
        }

        /**
         * Get the valid values for the id
         */
        @Override
        public String[] getValidValues(final String id, final NdConfigDefaultsContext context) {
            if ("threaded".equals(id)) {
                // Lists false before true, while getDefaultValue picks true, so the default is not
                // the first entry.
                return new String[] { String.valueOf(false), String.valueOf(true) };
            } else if ("ruleAgentPoolingPolicy".equals(id)) {
                return poolingPolicies;
            } else if ("serverType".equals(id)) {
                return new String[] { NdDeploymentConstants.ServerType.STATELESS.toString() };
            } else if ("usingAbsolutePath".equals(id)) {
                // Only true is valid, matching its default, so this setting cannot be turned off
                // through the offered choices.
                return new String[] { String.valueOf(true) };
            } else {
                return super.getValidValues(id, context);
            }
        }

    }

    /**
     * System table: only serverType is narrowed, to stateless; all other ids use the base
     * defaults.
     */
    protected static class PojoSystemDefaults extends NdConfigDefinitionDefaultsImpl {

        @Override
        public String[] getValidValues(final String id, final NdConfigDefaultsContext context) {
            if ("serverType".equals(id)) {
                return new String[] { NdDeploymentConstants.ServerType.STATELESS.toString() };
            }
            return super.getValidValues(id, context);
        }

    }

    /**
     * A null rules project returns null rather than an extractor; the other arguments go to the
     * Java web-service extractor as given.
     */
    @Override
    public NdQDeployerExtractor createExtractor(NdPromRulesProject rp,
            NdRomSchemaSupport rps,
            String generatedClassPath)
            throws NdRomException {
        if (rp == null) {
            return null;
        }
        return new NdQDeployerJavaWebServiceExtractor(rp, rps, generatedClassPath);
    }

    /**
     * Gives the mapper's class name as a string; the JSON and provider subclasses replace it with
     * their own mappers.
     */
    @Override
    public String getServiceAgentValueMapperFactoryClass() {

        return NdRulesJavaWebServiceValueMapper.class.getName();

    }

}
