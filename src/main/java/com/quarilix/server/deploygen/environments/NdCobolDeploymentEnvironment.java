package com.quarilix.server.deploygen.environments;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;

/**
 * Cobol-specific deployment environment.
 */
public class NdCobolDeploymentEnvironment extends NdDeploymentEnvironmentImpl {

    /*
     * Shared default definitions for Cobol deployment definition objects.
     */
    private static final NdConfigDefinitionDefaults ruleServiceDefaults = new CobolRuleServiceDefaults();
    /**
     * These defaults objects hold no fields of their own and are shared by every instance of this
     * environment. Their answers depend only on the member name and context passed in.
     */
    private static final NdConfigDefinitionDefaults codeGenerationDefaults = new CobolCodeGenerationDefaults();
    private static final NdConfigDefinitionDefaults deploymentDefaults = new CobolDeploymentDefaults();
    private static final NdConfigDefinitionDefaults deploymentManagerDefaults = new CobolDeploymentManagerDefaults();
    private static final NdConfigDefinitionDefaults remoteDebuggingDefaults = new CobolRemoteDebuggingDefaults();

    /**
     * These string forms are returned as they are by getDefaultValue. For example,
     * maxCobolStringLength defaults to "500" and cobolLineLimit to "100000".
     */
    public static final String DEFAULT_PROGRAM_NAME = "CBLPGM";
    public static final String DEFAULT_MAX_STRING_LENGTH = "500";
    public static final String DEFAULT_SUBPROGRAM_PREFIX = "BA";
    public static final String DEFAULT_LINE_LIMIT = "100000";
    public static final String DEFAULT_COPYBOOK_PREFIX = "CBL";

    /* Superclass constructor called */
    protected NdCobolDeploymentEnvironment() {
        super("COBOL");
    }

    /* Superclass constructor called */
    protected NdCobolDeploymentEnvironment(String envType) {
        super(envType);
    }

    /**
     * Constructs a Cobol deployment environment.
     * 
     * @param useExisting flag passed on to the superclass constructor
     */
    public NdCobolDeploymentEnvironment(boolean useExisting) {
        super("COBOL", useExisting);
    }

    /**
     * Returns the Cobol defaults for rule service definition data members. The
     * default of "cobolCompatible" depends on the deployment environment of
     * the deployment definition; Cobol-compatible rule services use only
     * "cobolCompatible", "description", "entryPoint" and "name".
     */
     @Override
     public NdConfigDefinitionDefaults getRuleServiceDefinitionDefaults() {
         return ruleServiceDefaults;
     }

    /**
     * Returns the Cobol defaults for deployment definition data members. Only
     * "name" and "description" are used.
     */
    @Override
    public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
        return deploymentDefaults;
    }

    /**
     * Returns the Cobol defaults for code generation data members, among them
     * defaults for:
     * <ul>
     * <li>cobolProgramName</li>
     * <li>maxCobolStringLength</li>
     * <li>cobolSubprogramPrefix</li>
     * <li>nestedCobol</li>
     * <li>splitCobolCode</li>
     * <li>splitCobolCodeByProgram</li>
     * <li>cobolLineLimit</li>
     * <li>cobolCopybookPrefix</li>
     * </ul>
     */
    @Override
    public NdConfigDefinitionDefaults getCodeGenerationDefaults() {
        return codeGenerationDefaults;
    }

    /**
     * Returns the Cobol defaults for deployment manager configuration data
     * members. Only the "enabled" flag is used; its default and only valid
     * value is "false".
     */
    @Override
    public NdConfigDefinitionDefaults getDeploymentManagerDefaults() {
        return deploymentManagerDefaults;
    }

    /**
     * Returns the Cobol defaults for remote debugging data members. Only the
     * "debug.enabled" flag is used; its default and only valid value is
     * "false".
     */
    @Override
    public NdConfigDefinitionDefaults getRemoteDebuggingDefaults() {
        return remoteDebuggingDefaults;
    }

    /**
     * Callers get null, because there is no template subdirectory for any language.
     */
    @Override
    public String getTemplateSubdir(NdDeploymentConstants.TargetLanguage language) {
        // No templates are used by this environment.
        return null;
    }
    
    /**
     * Callers get null instead of a file generator.
     */
    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator() {
        return null;
    }

    /**
     * Returns the single Cobol-compatible entry point of a rule service
     * definition.
     * 
     * @param ruleServicedef The rule service definition containing the
     *        entry point configurations.
     * @return Single entry point configuration compatible with Cobol, or
     *         <code>null</code> if there is no entry point
     * @throws NdConfigurationException Thrown if more than one entry point is
     *         defined or the entry point is not Cobol compatible.
     */
    public static NdDeployRulesServiceEntryPointConfig getCobolEntryPoint(NdRuleServiceDefinition ruleServicedef) throws NdConfigurationException {
        // ruleServicedef must not be null; the checks are done by the array overload.
        return getCobolEntryPoint(ruleServicedef.getEntryPoints());
    }

    /**
     * Returns the single Cobol-compatible entry point of the given array.
     * 
     * @param entryPoints The array of entry point configurations
     * @return Single entry point configuration compatible with Cobol, or
     *         <code>null</code> if the array is empty
     * @throws NdConfigurationException Thrown if the array holds more than one
     *         entry point or the entry point is not Cobol compatible.
     */
    public static NdDeployRulesServiceEntryPointConfig getCobolEntryPoint(NdDeployRulesServiceEntryPointConfig[] entryPoints) throws NdConfigurationException {

        // An empty array returns null instead of throwing; the array itself must not be null.
        if (entryPoints.length == 0) {
            return null;
        }
        // More than one entry point fails before any compatibility check. Both failures use the
        // same message key.
        if (entryPoints.length > 1) {
            throw new NdConfigurationException(NdStrings.lookup("NonCobolCompatibleEntryPoints"));
        }

        NdDeployRulesServiceEntryPointConfig entryPoint = entryPoints[0];
        if (!isCobolCompatible(entryPoint)) {
            throw new NdConfigurationException(NdStrings.lookup("NonCobolCompatibleEntryPoints"));
        }
        return entryPoint;
    }

    /**
     * An entry point configuration is Cobol compatible if its SRL invocation
     * functional is not null.
     * 
     * @param entryPoint Entry point configuration
     * @return true if the entry point is Cobol compatible
     */
    public static boolean isCobolCompatible(NdDeployRulesServiceEntryPointConfig entryPoint) {
        // Only the SRL invocation functional decides compatibility; no other field is consulted.
        return entryPoint.getSrlInvocationFunctional() != null;
    }

    /*
     * Rule service definition defaults
     */
    private static class CobolRuleServiceDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public String getDefaultValue(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String result = null;

            if ("cobolCompatible".equals(dataMemberName)) {
                /* Default value of cobolCompatible is set by the deployment type */
                NdDeploymentDefinition deploymentDef = ((NdDeploymentConfigDefaultsContext) ndConfigDefaultsContext).getDeploymentDefinition();
                // Only the exact, case-sensitive string "COBOL" yields "true". It is the literal
                // the no-argument constructor passes up.
                if (deploymentDef != null && "COBOL".equals(deploymentDef.getDeploymentEnvironment())) {
                    result = Boolean.TRUE.toString();
                }
                else {
                    result = Boolean.FALSE.toString();
                }
            }

            else {
                result = super.getDefaultValue(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }

        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            /*
             * If the rule service is not COBOL-compatible, default to superclass
             * implementation
             */
            NdRuleServiceDefinition ruleServiceDef = ((NdDeploymentConfigDefaultsContext) ndConfigDefaultsContext).getRuleServiceDefinition();

            // A missing rule service definition, or a cobolCompatible that is null or false, falls
            // through to the superclass. Only an explicit true narrows the used members.
            if (ruleServiceDef != null) {
                Boolean cobolCompatible = ruleServiceDef.getCobolCompatible();
                if (cobolCompatible != null && cobolCompatible.booleanValue()) {
                    /*
                     * If the rule service is COBOL-compatible, we use the
                     * following: description, entryPoint, name, and
                     * cobolCompatible
                     */

                    if ("cobolCompatible".equals(dataMemberName) || "description".equals(dataMemberName) || "entryPoint".equals(dataMemberName) || "name".equals(dataMemberName)) {
                        return Boolean.TRUE;
                    }
                    /* otherwise we never use it. */
                    else {
                        return Boolean.FALSE;
                    }
                }
            }

            return super.uses(dataMemberName, ndConfigDefaultsContext);
        }
    }

    /*
     * Code generation defaults
     */

    private static class CobolCodeGenerationDefaults extends NdConfigDefinitionDefaultsImpl {

        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            // The cast requires an NdDeploymentConfigDefaultsContext; another context type throws
            // ClassCastException.
            NdDeploymentConfigDefaultsContext context = ((NdDeploymentConfigDefaultsContext) ndConfigDefaultsContext);
            Boolean result = Boolean.FALSE;

            if ("cobolProgramName".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else if ("maxCobolStringLength".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else if ("nestedCobol".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else if ("splitCobolCode".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else if ("cobolSubprogramPrefix".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else if ("splitCobolCodeByProgram".equals(dataMemberName)) {
                // splitCobolCodeByProgram and cobolLineLimit are used exactly when splitCobolCode
                // is, and its Boolean is returned as is, so a null option yields null. The context
                // must carry a deployment definition with code generation options.
                result = context.getDeploymentDefinition().getCodeGenerationOptions().getSplitCobolCode();
            } else if ("cobolLineLimit".equals(dataMemberName)) {
                result = context.getDeploymentDefinition().getCodeGenerationOptions().getSplitCobolCode();
            } else if ("cobolCopybookPrefix".equals(dataMemberName)) {
                NdDeploymentDefinition deploymentDefinition = context.getDeploymentDefinition();
                /* Copybook prefix only applies to split cobol code, and when we're not splitting by program */
                if (deploymentDefinition.getCodeGenerationOptions().getSplitCobolCode() == Boolean.TRUE && deploymentDefinition.getCodeGenerationOptions().getSplitCobolCodeByProgram() == Boolean.FALSE) {
                    result = Boolean.TRUE;
                }
                else {
                    result = Boolean.FALSE;
                }
            } else {
                result = Boolean.FALSE;
            }

            return result;
        }

        @Override
        public String getDefaultValue(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String result = null;
            // If a definition keeps the default splitCobolCode of "false", then
            // splitCobolCodeByProgram, cobolLineLimit and cobolCopybookPrefix are all reported
            // unused for it.
            if ("cobolProgramName".equals(dataMemberName)) {
                result = DEFAULT_PROGRAM_NAME;
            } else if ("maxCobolStringLength".equals(dataMemberName)) {
                result = DEFAULT_MAX_STRING_LENGTH;
            } else if ("cobolSubprogramPrefix".equals(dataMemberName)) {
                result = DEFAULT_SUBPROGRAM_PREFIX;
            } else if ("nestedCobol".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else if ("splitCobolCode".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else if ("splitCobolCodeByProgram".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else if ("cobolLineLimit".equals(dataMemberName)) {
                result = DEFAULT_LINE_LIMIT;
            } else if ("cobolCopybookPrefix".equals(dataMemberName)) {
                result = DEFAULT_COPYBOOK_PREFIX;
            } else if("appStartedOnInit".equals(dataMemberName)) {
                result = Boolean.TRUE.toString();
            } else {
                result = super.getDefaultValue(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }
    }

    /*
     * Deployment definition defaults
     */
    private static class CobolDeploymentDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            Boolean result = Boolean.FALSE;
            // All other deployment definition members are reported unused; defaults come from the
            // superclass unchanged.
            if ("name".equals(dataMemberName) || "description".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }

            return result;
        }
    }

    /*
     * Deployment Manager configuration defaults
     */
    private static class CobolDeploymentManagerDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            Boolean result = null;

            // Any other member is reported unused.
            if ("enabled".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }

            return result;
        }

        @Override
        public String getDefaultValue(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String result = null; // Default for the enabled flag is "false"

            if ("enabled".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else {
                result = super.getDefaultValue(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }

        @Override
        public String[] getValidValues(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String[] result = null;

            if ("enabled".equals(dataMemberName)) {
                // The only valid value equals the default, so "enabled" cannot be set to "true"
                // for Cobol; keep the two in step.
                result = new String[]{Boolean.FALSE.toString()};
            } else {
                result = super.getValidValues(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }
    }
    
    /*
     * Remote debug defaults
     */
    private static class CobolRemoteDebuggingDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            Boolean result = null;

            // Only "debug.enabled" is reported used.
            if ("debug.enabled".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }

            return result;
        }

        @Override
        public String getDefaultValue(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String result = null; // Default for the enabled flag is "false"

            if ("debug.enabled".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else {
                result = super.getDefaultValue(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }

        @Override
        public String[] getValidValues(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String[] result = null;

            if ("debug.enabled".equals(dataMemberName)) {
                // This is the same single valid value as the default, so remote debugging can only
                // stay off for Cobol.
                result = new String[]{Boolean.FALSE.toString()};
            } else {
                result = super.getValidValues(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }
    }
}
