/*
 * Sets up message-driven bean deployment on top of the EJB environment: three default tables, a
 * template check, the "mdb" template folder, and the MDB file and config generators. The
 * deployment and system tables narrow serverType to stateless and defer every other id to the EJB
 * defaults. The system-environment table adds defaults and valid values for the reply flag and the
 * request domain type. The tables are static, so every instance returns the same three objects.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdMDBConfigGenerator;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerMDBFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;

import java.util.Vector;

public class NdMDBDeploymentEnvironment extends NdEjbDeploymentEnvironment {

    /**
     * Created once at class load and handed out by every instance's getter.
     */
    private static final NdConfigDefinitionDefaults MDB_DEPLOYMENT_DEFAULTS = new MdbDeploymentDefaults();

    private static final NdConfigDefinitionDefaults MDB_SYSTEM_DEFAULTS = new MdbSystemDefaults();

    private static final NdConfigDefinitionDefaults MDB_SYSTEM_ENVIRONMENT_DEFAULTS = new MdbSystemEnvironmentDefaults();

    public NdMDBDeploymentEnvironment() {
        super("MDB");
    }

    public NdMDBDeploymentEnvironment(final boolean isRalServer) {
        super("MDB", isRalServer);
    }

    @Override
    public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
        return MDB_DEPLOYMENT_DEFAULTS;
    }

    @Override
    public NdConfigDefinitionDefaults getSystemDefinitionDefaults() {
        return MDB_SYSTEM_DEFAULTS;
    }

    @Override
    public NdConfigDefinitionDefaults getSystemEnvironmentDefaults() {
        return MDB_SYSTEM_ENVIRONMENT_DEFAULTS;
    }

    /**
     * The deployment-manager template is required only when the model has a manager config and
     * also reports using it; otherwise that check passes. For example, with a null manager config
     * and fileNames holding PrefixTitleBean.java and PrefixClient.java, the result is true. With a
     * manager config and usesDManagerConfig true, PrefixDManager.java is required as well. Names
     * must match exactly for Vector.contains, and qdm must not be null.
     */
    @Override
    public boolean hasRequiredTemplates(final NdQDeployerModel qdm, final Vector fileNames) {
        // The ternary binds loosest, so the whole && expression is its condition.
        boolean hasDManagerFile = qdm.getDeploymentManagerConfig() != null && qdm.usesDManagerConfig() ? fileNames
                .contains("PrefixDManager.java") : true;

        return (hasDManagerFile && fileNames.contains("PrefixTitleBean.java") && fileNames.contains("PrefixClient.java"));
    }

    /**
     * Restricts serverType to the single stateless choice; every other id, and all defaults, come
     * from the EJB deployment defaults.
     */
    protected static class MdbDeploymentDefaults extends NdEjbDeploymentEnvironment.EjbDeploymentDefaults {

        @Override
        public String[] getValidValues(final String id, final NdConfigDefaultsContext context) {
            if ("serverType".equals(id)) {
                return new String[] { NdDeploymentConstants.ServerType.STATELESS.toString() };
            }
            return super.getValidValues(id, context);
        }

    }

    /**
     * Applies the same serverType restriction as the deployment table, plus a fixed "websphere"
     * vendor keyword for the inherited EJB system logic.
     */
    protected static class MdbSystemDefaults extends NdEjbDeploymentEnvironment.EjbSystemDefaults {

        @Override
        protected String getVendorKeyword() {
            return "websphere";
        }

        @Override
        public String[] getValidValues(final String id, final NdConfigDefaultsContext context) {
            if ("serverType".equals(id)) {
                return new String[] { NdDeploymentConstants.ServerType.STATELESS.toString() };
            }
            return super.getValidValues(id, context);
        }

    }

    /**
     * Adds two ids to the base table. reply defaults to "false" and has no valid-value list of its
     * own. requestDomainType defaults to "Queue", with "Queue" and "Topic" as its only valid
     * values. uses reports both ids as in use, and every other id goes to the base implementation.
     */
    protected static class MdbSystemEnvironmentDefaults extends NdConfigDefinitionDefaultsImpl {

        @Override
        public String getDefaultValue(final String id, final NdConfigDefaultsContext context) {
            if ("reply".equals(id)) {
                // String.valueOf(Boolean.FALSE) gives "false", the same text form the other tables
                // use for boolean defaults.
                return String.valueOf(Boolean.FALSE);
            }
            if ("requestDomainType".equals(id)) {
                return "Queue";
            }
            return super.getDefaultValue(id, context);
        }

        @Override
        public String[] getValidValues(final String id, final NdConfigDefaultsContext context) {
            if ("requestDomainType".equals(id)) {
                return new String[] { "Queue", "Topic" };
            }
            return super.getValidValues(id, context);
        }

        @Override
        public Boolean uses(final String id, final NdConfigDefaultsContext context) {
            if ("requestDomainType".equals(id)
                    || "reply".equals(id)) {
                return Boolean.TRUE;
            }
            return super.uses(id, context);
        }

    }

    /**
     * Ignores the language, so every target uses the "mdb" template folder.
     */
    @Override
    public String getTemplateSubdir(final NdDeploymentConstants.TargetLanguage ideLanguage) {
        return "mdb";
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator() {
        return new NdQDeployerMDBFileGeneratorImpl();
    }

    @Override
    public NdConfigGenerator createConfigGenerator(final NdPromProject promProject,
            final NdRuleServiceDefinition rsd,
            final NdDeploymentDefinition dd,
            final NdSystemDefinition sd) {
        return new NdMDBConfigGenerator(promProject, rsd, dd, sd);
    }

}
