/*
 * Adapts deployment generation to the JSR 94 target. It narrows the server and server manager
 * types offered and supplies a default for the latter. It picks the "jsr94" template folder and
 * the JSR 94 file generator. The three defaults objects are static, so every instance shares them.
 * Each overrides only one or two property names and hands all other names to the base defaults.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJSR94FileGeneratorImpl;

import java.rmi.server.UID;
import java.util.Vector;

public class NdJSR94DeploymentEnvironment extends NdDeploymentEnvironmentImpl {

    /**
     * Created once when the class loads; the getters below return these same objects to every
     * caller.
     */
    private static final NdConfigDefinitionDefaults deploymentDefinitionDefaults = new DeploymentDefinitionDefaults();
    private static final NdConfigDefinitionDefaults deploymentManagerDefaults = new DeploymentManagerDefaults();
    private static final NdConfigDefinitionDefaults systemDefinitionDefaults = new SystemDefinitionDefaults();

    /**
     * Package-private, so instances are created only from within this package; the label goes to
     * the base class.
     */
    NdJSR94DeploymentEnvironment() {
        super("JSR 94 API");
    }

    @Override
    public boolean hasRequiredTemplates(NdQDeployerModel model, Vector files) {
        // The two prefix templates are checked only when the base check passes, and the
        // short-circuit skips both lookups otherwise. Vector.contains compares by equals, so the
        // names must match exactly.
        boolean ok = super.hasRequiredTemplates(model, files);
        if (ok) {
            ok = files.contains("PrefixServer.java")
                    && files.contains("PrefixClient.java");
        }
        return ok;
    }

    public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
        return deploymentDefinitionDefaults;
    }

    /**
     * Limits serverType to stateless and synchronous stateful; every other property name falls
     * through to the base defaults.
     */
    protected static class DeploymentDefinitionDefaults extends NdConfigDefinitionDefaultsImpl {
        public String[] getValidValues(String name, NdConfigDefaultsContext context) {
            if ("serverType".equals(name)) {
                return new String[] {
                    NdDeploymentConstants.ServerType.STATELESS.toString(),
                    NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL.toString()
                };
            }
            return super.getValidValues(name, context);
        }
    }

    public NdConfigDefinitionDefaults getSystemDefinitionDefaults() {
        return systemDefinitionDefaults;
    }

    /**
     * Gives system definitions the same serverType restriction as deployment definitions, so the
     * two lists should be edited together.
     */
    protected static class SystemDefinitionDefaults extends NdConfigDefinitionDefaultsImpl {
        public String[] getValidValues(String name, NdConfigDefaultsContext context) {
            if ("serverType".equals(name)) {
                return new String[] {
                    NdDeploymentConstants.ServerType.STATELESS.toString(),
                    NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL.toString()
                };
            }
            return super.getValidValues(name, context);
        }
    }

    public NdConfigDefinitionDefaults getDeploymentManagerDefaults() {
        return deploymentManagerDefaults;
    }

    protected static class DeploymentManagerDefaults extends NdConfigDefinitionDefaultsImpl {
        /**
         * Element order matters: getDefaultValue returns index 0, so RMI is the default, and
         * reordering would change it.
         */
        private static final String[] serverManagerTypes = new String[] {
            NdDeploymentConstants.ServerManagerType.RMI.toString(),
            NdDeploymentConstants.ServerManagerType.JAVA.toString()
        };

        public String getDefaultValue(String name, NdConfigDefaultsContext context) {
            if ("serverManagerType".equals(name)) {
                return serverManagerTypes[0];
            }
            return super.getDefaultValue(name, context);
        }

        public String[] getValidValues(String name, NdConfigDefaultsContext context) {
            if ("serverManagerType".equals(name)) {
                return serverManagerTypes;
            }
            return super.getValidValues(name, context);
        }
    }

    /**
     * The language argument is ignored; every target language uses the same template folder.
     */
    public String getTemplateSubdir(NdDeploymentConstants.TargetLanguage language) {
        return "jsr94";
    }

    public NdQDeployerFileGeneratorImpl createFileGenerator() {
        return new NdQDeployerJSR94FileGeneratorImpl();
    }    

    public String createRmiUid() {
        // Each call builds a new java.rmi.server.UID, which is unique with respect to the host
        // that generates it.
        return new UID().toString();
    }

}
