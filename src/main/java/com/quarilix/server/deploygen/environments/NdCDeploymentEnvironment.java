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
 * C-specific deployment environment.
 */
public class NdCDeploymentEnvironment extends NdDeploymentEnvironmentImpl {

    /*
     * Shared default definitions for C deployment definition objects.
     */
    private static final NdConfigDefinitionDefaults ruleServiceDefaults = new RuleServiceDefaults();
    /**
     * These defaults objects hold no fields of their own and are shared by every instance of this
     * environment. Their answers depend only on the member name and context passed in.
     */
    private static final NdConfigDefinitionDefaults codeGenerationDefaults = new CodeGenerationDefaults();
    private static final NdConfigDefinitionDefaults deploymentDefaults = new DeploymentDefaults();
    private static final NdConfigDefinitionDefaults deploymentManagerDefaults = new DeploymentManagerDefaults();
    private static final NdConfigDefinitionDefaults remoteDebuggingDefaults = new RemoteDebuggingDefaults();

    public static final String DEFAULT_PROGRAM_NAME = "CPGM";
    public static final String DEFAULT_MAX_STRING_LENGTH = "500";
    public static final String DEFAULT_SUBPROGRAM_PREFIX = "BA";
    public static final String DEFAULT_LINE_LIMIT = "100000";
    public static final String DEFAULT_COPYBOOK_PREFIX = "C";
    public static final String DEFAULT_CHARS_PER_LINE = "300";

    /* Superclass constructor called */
    protected NdCDeploymentEnvironment() {
        super("C");
    }

    /* Superclass constructor called */
    protected NdCDeploymentEnvironment(String envType) {
        super(envType);
    }

    /**
     * Constructs a C deployment environment.
     * 
     * @param useExisting flag passed on to the superclass constructor
     */
    public NdCDeploymentEnvironment(boolean useExisting) {
        super("C", useExisting);
    }

    /**
     * Returns the C defaults for rule service definition data members. The
     * default of "cCompatible" depends on the deployment environment of the
     * deployment definition; C-compatible rule services use only
     * "cCompatible", "description", "entryPoint" and "name".
     */
    @Override
    public NdConfigDefinitionDefaults getRuleServiceDefinitionDefaults() {
        return ruleServiceDefaults;
    }

    /**
     * Returns the C defaults for deployment definition data members. Only
     * "name" and "description" are used.
     */
    @Override
    public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
        return deploymentDefaults;
    }

    /**
     * Returns the C defaults for code generation data members. Only
     * "cProgramName" and "charsPerLine" are used.
     */
    @Override
    public NdConfigDefinitionDefaults getCodeGenerationDefaults() {
        return codeGenerationDefaults;
    }

    /**
     * Returns the C defaults for deployment manager configuration data
     * members. Only the "enabled" flag is used; its default and only valid
     * value is "false".
     */
    @Override
    public NdConfigDefinitionDefaults getDeploymentManagerDefaults() {
        return deploymentManagerDefaults;
    }

    /**
     * Returns the C defaults for remote debugging data members. Only the
     * "debug.enabled" flag is used; its default and only valid value is
     * "false".
     */
    @Override
    public NdConfigDefinitionDefaults getRemoteDebuggingDefaults() {
        return remoteDebuggingDefaults;
    }

    /**
     * Callers get null, because this environment supplies no template subdirectory for any
     * language.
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
     * Returns the single C-compatible entry point of a rule service
     * definition.
     * 
     * @param ruleServicedef The rule service definition containing the
     *        entry point configurations.
     * @return Single entry point configuration compatible with C, or
     *         <code>null</code> if there is no entry point
     * @throws NdConfigurationException Thrown if more than one entry point is
     *         defined or the entry point is not C compatible.
     */
    public static NdDeployRulesServiceEntryPointConfig getCEntryPoint(NdRuleServiceDefinition ruleServicedef) throws NdConfigurationException {
        // ruleServicedef must not be null; the checks are done by the array overload.
        return getCEntryPoint(ruleServicedef.getEntryPoints());
    }

    /**
     * Returns the single C-compatible entry point of the given array.
     * 
     * @param entryPoints The array of entry point configurations
     * @return Single entry point configuration compatible with C, or
     *         <code>null</code> if the array is empty
     * @throws NdConfigurationException Thrown if the array holds more than one
     *         entry point or the entry point is not C compatible.
     */
    public static NdDeployRulesServiceEntryPointConfig getCEntryPoint(NdDeployRulesServiceEntryPointConfig[] entryPoints) throws NdConfigurationException {

        // An empty array returns null instead of throwing; the array itself must not be null.
        if (entryPoints.length == 0) {
            return null;
        }
        if (entryPoints.length > 1) {
            // More than one entry point fails before any compatibility check. Both failures use
            // the same message key, so the message does not tell them apart.
            throw new NdConfigurationException(NdStrings.lookup("NonCCompatibleEntryPoints"));
        }

        NdDeployRulesServiceEntryPointConfig entryPoint = entryPoints[0];
        if (!isCCompatible(entryPoint)) {
            throw new NdConfigurationException(NdStrings.lookup("NonCCompatibleEntryPoints"));
        }
        return entryPoint;
    }

    /**
     * An entry point configuration is C compatible if its SRL invocation
     * functional is not null.
     * 
     * @param entryPoint Entry point configuration
     * @return true if the entry point is C compatible
     */
    public static boolean isCCompatible(NdDeployRulesServiceEntryPointConfig entryPoint) {
        // Only the SRL invocation functional decides compatibility; no other field of the entry
        // point is consulted.
        return entryPoint.getSrlInvocationFunctional() != null;
    }

    /*
     * Rule service definition defaults
     */
    private static class RuleServiceDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public String getDefaultValue(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String result = null;

            if ("cCompatible".equals(dataMemberName)) {
                /* Default value of cCompatible is set by the deployment type */
                NdDeploymentDefinition deploymentDef = ((NdDeploymentConfigDefaultsContext) ndConfigDefaultsContext).getDeploymentDefinition();
                // Only the exact, case-sensitive string "C" yields "true". It is the same literal
                // the no-argument constructor passes up.
                if (deploymentDef != null && "C".equals(deploymentDef.getDeploymentEnvironment())) {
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
             * If the rule service is not C-compatible, default to superclass
             * implementation
             */
            NdRuleServiceDefinition ruleServiceDef = ((NdDeploymentConfigDefaultsContext) ndConfigDefaultsContext).getRuleServiceDefinition();

            // A missing rule service definition, or a cCompatible that is null or false, falls
            // through to the superclass. Only an explicit true narrows the used members.
            if (ruleServiceDef != null) {
                Boolean cCompatible = ruleServiceDef.getCCompatible();
                if (cCompatible != null && cCompatible.booleanValue()) {
                    /*
                     * If the rule service is C-compatible, we use the following:
                     * description, entryPoint, name, and
                     * cCompatible
                     */

                    if ("cCompatible".equals(dataMemberName) || "description".equals(dataMemberName) || "entryPoint".equals(dataMemberName) || "name".equals(dataMemberName)) {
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

    private static class CodeGenerationDefaults extends NdConfigDefinitionDefaultsImpl {

        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            NdDeploymentConfigDefaultsContext context = ((NdDeploymentConfigDefaultsContext) ndConfigDefaultsContext);
            Boolean result = Boolean.FALSE;

            // Only cProgramName and charsPerLine are reported used. Members such as "COMwrapper"
            // or "trigraph" still get a default below but are reported unused.
            if ("cProgramName".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else if ("charsPerLine".equals(dataMemberName)) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }

            return result;
        }

        @Override
        public String getDefaultValue(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            String result = null;
            if ("cProgramName".equals(dataMemberName)) {
                result = DEFAULT_PROGRAM_NAME;
            } else if ("COMwrapper".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else if ("trigraph".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else if ("obfuscate".equals(dataMemberName)) {
                result = Boolean.FALSE.toString();
            } else if ("charsPerLine".equals(dataMemberName)) {
                result = DEFAULT_CHARS_PER_LINE;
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
    private static class DeploymentDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            Boolean result = Boolean.FALSE;
            // All other deployment definition members are reported unused. Defaults and valid
            // values come from the superclass unchanged.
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
    private static class DeploymentManagerDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            Boolean result = null;

            // Any other member, including ones the superclass would use, is reported unused.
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
                // The only valid value equals the default above, so "enabled" can never be set to
                // "true" here. Changing one without the other leaves a default outside the valid
                // values.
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
    private static class RemoteDebuggingDefaults extends NdConfigDefinitionDefaultsImpl {
        @Override
        public Boolean uses(String dataMemberName, NdConfigDefaultsContext ndConfigDefaultsContext) {
            Boolean result = null;

            // Only "debug.enabled" is reported used; every other remote debugging member is not.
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
                // stay off for C.
                result = new String[]{Boolean.FALSE.toString()};
            } else {
                result = super.getValidValues(dataMemberName, ndConfigDefaultsContext);
            }

            return result;
        }
    }
}
