/*
 * Checks rule service, deployment and system definitions, alone or together, gathering every
 * problem as an issue before throwing one exception that lists them. Each check works on a copy of
 * a definition with defaults filled in from the current context, and cross-definition checks look
 * up the other definitions through that context, so the context must be set before any check runs.
 * validate replaces the context with one built from all three definitions and starts a fresh issue
 * list. The single-definition entry points build a temporary context only when none is set, then
 * restore the previous one.
 */
package com.quarilix.server.deploygen.validation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.definitions.NdCodeGenerationOptions;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerSystemOptions;
import com.quarilix.server.deploygen.definitions.NdRemoteDebuggingOptions;
import com.quarilix.server.deploygen.definitions.NdRemoteDebuggingSystemOptions;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdCobolDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NdDeploymentValidator {

    /**
     * Issues gathered by the checks; validate starts a new list, while the single-definition entry
     * points add to whatever is already there.
     */
    private List issues;
    private NdDeploymentEnvironmentMgr environmentMgr;
    /**
     * Supplies defaults for createWithDefaults and the companion definitions for cross checks; may
     * be null until validate or setContext is called.
     */
    private NdConfigDefaultsContext context;

    public NdDeploymentValidator(NdDeploymentEnvironmentMgr environmentMgr) {
        this(environmentMgr, null);
    }

    public NdDeploymentValidator(
            NdDeploymentEnvironmentMgr environmentMgr,
            NdConfigDefaultsContext context) {
        this.environmentMgr = environmentMgr;
        this.context = context;
        // Ensures issues is never null, so the single-definition entry points can add to it
        // without validate having run first.
        resetIssues();
    }

    private void resetIssues()
    {
        issues = new ArrayList();
    }

    public void setContext(NdConfigDefaultsContext context)
    {
        this.context = context;
    }

    /**
     * <p>Checks all of the definitions for correctness and for the
     * inter-dependent relationships among them. If any issues are found,
     * an NdDeploymentValidationException listing them is thrown.</p>
     */
    public void validate(
            NdRuleServiceDefinition ruleServiceDef,
            NdDeploymentDefinition deploymentDef,
            NdSystemDefinition systemDef)
    throws NdDeploymentValidationException
    {
        // Clears issues from any earlier run so the exception lists only this call's findings.
        resetIssues();
        // Set before the checks and left in place afterwards; the checks resolve the deployment
        // and rule service definitions from this context rather than from the arguments.
        setContext(new NdConfigDefaultsContextImpl(
                environmentMgr,
                ruleServiceDef,
                deploymentDef,
                systemDef));

        // Each check only appends issues and none stops the run, so one failing check does not
        // hide the findings of the others.
        validateRuleServiceCobolEntryPoints(ruleServiceDef);
        validateDeploymentOptions(deploymentDef);
        validateSystemOptions(systemDef);
        checkRuleAgentPooling(deploymentDef, systemDef);

        throwIfIssues();
    }

    /**
     * Only when the system vendor is Spring_2_5_6 must the raw, non-defaulted deployment pooling
     * policy be DYNAMIC or FIXED; any other value, including null, is reported against both the
     * deployment and the system definitions.
     */
    private void checkRuleAgentPooling(
            NdDeploymentDefinition deployDef,
            NdSystemDefinition     sysDef)
    {
        // No system definition means there is no vendor to compare against.
        if (sysDef == null) {
            return;
        }
        final String serverVendor = sysDef.getVendor();
        if ("Spring_2_5_6".equals(serverVendor) &&
                ("Spring_3_0_2".equals(serverVendor) == false)) {
            final String strategy = deployDef.getRuleAgentPoolingPolicy();
            if (NdDeploymentConstants.RuleAgentPoolingPolicy.DYNAMIC.toString().equals(strategy)) {
                return;
            }
            if (NdDeploymentConstants.RuleAgentPoolingPolicy.FIXED.toString().equals(strategy)) {
                return;
            }
            issues.add(new NdIncompatibleValuesIssue(
                    deployDef, "ruleAgentPoolingPolicy", deployDef.getRuleAgentPoolingPolicy(),
                    sysDef, "vendor", sysDef.getVendor()));
        }
    }

    /**
     * Checks only the COBOL entry points, using the current context if one exists, or otherwise a
     * temporary context holding just this definition.
     */
    public void validateRuleServiceDefinition(NdRuleServiceDefinition ruleServiceDef)
        throws NdDeploymentValidationException
    {
        final NdConfigDefaultsContext oldContext = this.context;
        try {
            if (this.context == null) {
                this.context = new NdConfigDefaultsContextImpl(
                        environmentMgr,
                        ruleServiceDef,
                        null,
                        null);
            }
            validateRuleServiceCobolEntryPoints(ruleServiceDef);
            throwIfIssues();
        } finally {
            this.context = oldContext;
        }
    }

    /**
     * Same pattern as validateRuleServiceDefinition, applied to the deployment options.
     */
    public void validateDeploymentDefinition(NdDeploymentDefinition deploymentDef)
        throws NdDeploymentValidationException
    {
        final NdConfigDefaultsContext oldContext = this.context;
        try {
            if (this.context == null) {
                this.context = new NdConfigDefaultsContextImpl(
                        environmentMgr,
                        null,
                        deploymentDef,
                        null);
            }
            validateDeploymentOptions(deploymentDef);
            throwIfIssues();
        } finally {
            this.context = oldContext;
        }
    }

    /**
     * Same pattern as validateRuleServiceDefinition, applied to the system options.
     */
    public void validateSystemDefinition(NdSystemDefinition systemDef)
        throws NdDeploymentValidationException
    {
        final NdConfigDefaultsContext oldContext = this.context;
        try {
            if (this.context == null) {
                this.context = new NdConfigDefaultsContextImpl(
                        environmentMgr,
                        null,
                        null,
                        systemDef);
            }
            validateSystemOptions(systemDef);
            throwIfIssues();
        } finally {
            this.context = oldContext;
        }
    }

    /**
     * Requires the context to be a NdDeploymentConfigDefaultsContext, otherwise the cast throws
     * ClassCastException; returns null when the context holds no rule service definition, else a
     * copy with defaults applied.
     */
    private NdRuleServiceDefinition resolveRuleServiceDefinition()
    {
        final NdDeploymentConfigDefaultsContext dCtx =
                (NdDeploymentConfigDefaultsContext) context;
        NdRuleServiceDefinition ruleServiceDef =
                dCtx.getRuleServiceDefinition();
        if (ruleServiceDef != null) {
            ruleServiceDef = ruleServiceDef.createWithDefaults(context);
        }
        return ruleServiceDef;
    }

    /**
     * Same as resolveRuleServiceDefinition but for the deployment definition; callers treat null
     * as meaning the dependent checks cannot run.
     */
    private NdDeploymentDefinition resolveDeploymentDefinition()
    {
        final NdDeploymentConfigDefaultsContext dCtx =
                (NdDeploymentConfigDefaultsContext) context;
        NdDeploymentDefinition deploymentDef =
                dCtx.getDeploymentDefinition();
        if (deploymentDef != null) {
            deploymentDef = deploymentDef.createWithDefaults(context);
        }
        return deploymentDef;
    }

    /**
     * The environment comes from the context's deployment definition, not from an argument; the
     * entry-point check applies only when that environment is exactly COBOL, so with no deployment
     * definition nothing is checked.
     */
    private void validateRuleServiceCobolEntryPoints(NdRuleServiceDefinition ruleServiceDef)
    {
        final NdDeploymentDefinition deploymentDef =
                resolveDeploymentDefinition();

        if (deploymentDef == null
                || "COBOL".equals(deploymentDef.getDeploymentEnvironment()) == false) {
            return;
        }

        final NdIncompatibleCobolEntryPoints entryIssue =
                validateCobolRsd(ruleServiceDef);

        if (entryIssue != null) {
            issues.add(entryIssue);
        }
    }

    /**
     * Validates a Cobol style Rule Service Def. Attempts to access the entry points.
     * @param ruleServiceDef The cobol style rule service definition.
     * @return A validation issue if any errors are detected, otherwise null.
     */
    public static NdIncompatibleCobolEntryPoints validateCobolRsd(NdRuleServiceDefinition ruleServiceDef)
    {
        // Three outcomes: a found entry point gives null, none found gives an issue with a
        // localized message naming the rule service, and a configuration error gives an issue
        // carrying the exception's message.
        try {
            if (NdCobolDeploymentEnvironment.getCobolEntryPoint(ruleServiceDef) != null) {
                return null;
            }
            return new NdIncompatibleCobolEntryPoints(
                    ruleServiceDef,
                    NdStrings.formatMessage("NoEntryPointInRsd", ruleServiceDef.getName()));
        } catch (NdConfigurationException e) {
            return new NdIncompatibleCobolEntryPoints(ruleServiceDef, e);
        }
    }

    /**
     * Works on a defaulted copy so unset properties are judged by their default values; issues
     * then refer to that copy rather than to origDd.
     */
    private void validateDeploymentOptions(NdDeploymentDefinition origDd) {
        final NdDeploymentDefinition deploymentDef = origDd.createWithDefaults(context);
        if (deploymentDef.getRuleAgentPoolingPolicyEnum() ==
            NdDeploymentConstants.RuleAgentPoolingPolicy.FIXED) {
            // Under the FIXED policy the agent count must be at least 1, e.g. 0 is reported while
            // 1 passes.
            if (deploymentDef.getNumRuleAgents().intValue() < 1) {
                issues.add(new NdInvalidPropertyValueIssue(
                        deploymentDef, "numRuleAgents", String.valueOf(deploymentDef.getNumRuleAgents())));
            }
        }
        // The remaining checks each inspect one section or property of the defaulted copy and
        // report independently.
        validateDeploymentManagerOptions(deploymentDef.getDeploymentManagerOptions());
        validateRemoteDebuggingOptions(deploymentDef);
        validateCodeGenerationOptions(deploymentDef);
        validateThreadingOptions(deploymentDef);
        validatePropertyValue(deploymentDef, "serverType");
        validatePropertyValue(deploymentDef, "ruleAgentPoolingPolicy");
    }

    private void validateSystemOptions(NdSystemDefinition origSd)
    {
        // A missing system definition is not an error here; there is simply nothing to check.
        if (origSd == null) {
            return;
        }
        final NdSystemDefinition systemDef = origSd.createWithDefaults(context);
        // Every system check compares against deployment settings, so without a deployment
        // definition in the context a skipped-validation issue is recorded instead of running
        // them.
        final NdDeploymentDefinition deploymentDef = resolveDeploymentDefinition();
        if (deploymentDef == null) {
            issues.add(new NdValidationSkippedIssue(systemDef));
        } else {
            validateEnvironmentCompatibility(deploymentDef, systemDef);
            validateTargetDirectory(systemDef);
            validateDeploymentManagerSystemOptions(
                    systemDef.getDeploymentManagerSystemOptions(),
                    deploymentDef);
            validateRemoteDebuggingSystemOptions(
                    systemDef.getRemoteDebuggingSystemOptions(),
                    deploymentDef);
        }
    }

    /**
     * Only the enabled flag is checked when the manager is off; the other manager properties
     * matter only once it is on.
     */
    private void validateDeploymentManagerOptions(NdDeploymentManagerOptions options) {
        validatePropertyValue(options, "enabled");
        if (!options.getEnabled()) {
            return;
        }
        validateRequiredProperty(options, "name");
        validateChangeMonitoringHeartbeat(options);
        validateRequiredProperty(options, "ruleSourceID");
        validateRequiredProperty(options, "serverManagerName");
        validatePropertyValue(options, "serverManagerType");
        validateConfigFileName(options);
    }

    private void validateDeploymentManagerSystemOptions(
            NdDeploymentManagerSystemOptions systemOptions,
            NdDeploymentDefinition depDef)
    {
        // Protocol and port are relevant only when the deployment's manager is remote.
        final boolean remote = depDef.getDeploymentManagerOptions().isRemote();
        if (remote) {
            validatePropertyValue(systemOptions, "connectionProtocol");
            validatePortNumber(systemOptions, "connectionPort");
        }
    }

    /**
     * An unset port is accepted; a set port must be positive, e.g. 0 or -1 is reported while 8080
     * passes.
     */
    private void validatePortNumber(NdConfigDefinition source, String propName)
    {
        final Integer portNumberI = source.getInteger(propName);
        if (portNumberI != null && portNumberI.intValue() <= 0) {
            issues.add(new NdInvalidPropertyValueIssue(source, propName, portNumberI));
        }
    }

    /**
     * Accepts a non-null name that is a regular file or does not exist yet; a null name, or a path
     * naming an existing directory or other non-file, is reported.
     */
    private void validateConfigFileName(NdDeploymentManagerOptions options) {
        final String fileName = options.getConfigFileName();
        final File file = fileName == null ? null : new File(fileName);
        if (file != null && (!file.exists() || file.isFile())) {
        } else {
            issues.add(new NdInvalidPropertyValueIssue(
                    options, "configFileName", fileName));
        }
    }

    /**
     * The heartbeat is checked only when change monitoring is on and a heartbeat is set; it must
     * then be positive and is reported under the dm.-prefixed name.
     */
    private void validateChangeMonitoringHeartbeat(NdDeploymentManagerOptions options) {
        final boolean monitorChanges =
                options.getMonitorChanges();
        final Integer changeMonitoringHeartbeat =
                options.getChangeMonitoringHeartbeat();
        if (monitorChanges && changeMonitoringHeartbeat != null) {
            if (changeMonitoringHeartbeat.intValue() <= 0) {
                issues.add(new NdInvalidPropertyValueIssue(
                        options, "dm.changeMonitoringHeartbeat", changeMonitoringHeartbeat));
            }
        }
    }

    /**
     * The connection name is required once debugging is enabled; the session-filter checks need
     * the rule service definition, so without one in the context they are recorded as skipped at
     * the filtering step.
     */
    private void validateRemoteDebuggingOptions(NdDeploymentDefinition deploymentDef) {
        final NdRemoteDebuggingOptions rdDef = deploymentDef.getRemoteDebuggingOptions();
        validatePropertyValue(rdDef, "debug.enabled");
        if (rdDef.getEnabled()) {
            validateRequiredProperty(rdDef, "debug.connectionName");
            if (rdDef.getUsingSessionFilter()) {
                final NdRuleServiceDefinition rs = resolveRuleServiceDefinition();
                if (rs == null) {
                    issues.add(new NdValidationSkippedIssue(rdDef, NdDeploymentValidationIssue.STEP_REMOTE_DEBUGGING_FILTERING));
                } else {
                    validateSessionFilter(deploymentDef, rs);
                }
            }
        }
    }

    /**
     * System-side debugging settings are checked only when the deployment enables remote
     * debugging.
     */
    private void validateRemoteDebuggingSystemOptions(
            NdRemoteDebuggingSystemOptions rdOptions,
            NdDeploymentDefinition deploymentDef) {
        final boolean enabled = deploymentDef.getRemoteDebuggingOptions().getEnabled();
        if (enabled) {
            validatePropertyValue(rdOptions, "debug.connectionProtocol");
            validatePortNumber(rdOptions, "debug.connectionPort");
        }
    }

    private void validateSessionFilter(NdDeploymentDefinition deployDef, NdRuleServiceDefinition rsDef) {
        validateRequiredProperty(deployDef.getRemoteDebuggingOptions(), "debug.filterClass");
        validateFilterEntryPoint(deployDef, rsDef);
    }

    /**
     * Applies only when a filter entry point ID is set and the server type is STATELESS; the ID
     * counts as valid when the rule service's getEntryPoint resolves it without a configuration
     * exception.
     */
    private void validateFilterEntryPoint(
            NdDeploymentDefinition deploymentDef,
            NdRuleServiceDefinition ruleServiceDef)
    {
        final String filterEPId =
            deploymentDef.getRemoteDebuggingOptions().getFilterEntryPointID();

        if (filterEPId == null) {
            return;
        }
        if (deploymentDef.getServerTypeEnum() != NdDeploymentConstants.ServerType.STATELESS) {
            return;
        }

        try
        {
            ruleServiceDef.getEntryPoint(filterEPId);
        }
        catch (NdConfigurationException e)
        {
            issues.add(new NdInvalidPropertyValueIssue(
                    deploymentDef.getRemoteDebuggingOptions(),
                    "debug.filterEntryPointID",
                    filterEPId));
        }
    }

    private void validateThreadingOptions(NdDeploymentDefinition deploymentDef) {
        final NdDeploymentManagerOptions managerOptions =
                deploymentDef.getDeploymentManagerOptions();
        final boolean mgrActivated = managerOptions.getEnabled();
        final boolean mgrRemote = managerOptions.isRemote();
        final Boolean mgrThreadedO = deploymentDef.getThreaded();
        final boolean mgrThreaded =
                (mgrThreadedO == null) ? false : mgrThreadedO.booleanValue();
        if (mgrActivated && mgrRemote) {
            if (mgrThreaded) {
            } else {
            }
        }
    }

    /**
     * Checks the prefix and package name formats and requires a server config file name, then
     * cross-checks the client type and the server config URL.
     */
    private void validateCodeGenerationOptions(NdDeploymentDefinition deployDef)
    {
        final NdCodeGenerationOptions codeGenOpt =
                deployDef.getCodeGenerationOptions();
        validateClassNamePrefix(codeGenOpt);
        validateSourcePackageName(codeGenOpt);
        validateRequiredProperty(codeGenOpt, "serverConfigFileName");
        final String clientType = deployDef.getClientType();
        // A JSP client needs a source package name; the issue records the missing value as the
        // text null.
        if ("JSP".equals(clientType)) {
            if (codeGenOpt.getSourcePackageName() == null) {
                issues.add(new NdIncompatibleValuesIssue(
                        deployDef, "clientType", clientType,
                        codeGenOpt, "sourcePackageName", "null"));
            }
        }
        validateServerConfigUrl(deployDef, codeGenOpt);
    }

    /**
     * Skipped when the deployment uses source code config; otherwise a missing URL is reported
     * only if the code generation options say the URL is required.
     */
    private void validateServerConfigUrl(
            NdDeploymentDefinition deploymentDef,
            NdCodeGenerationOptions codeGenOpt)
    {
        final Boolean usingSCF = deploymentDef.getUsingSourceCodeConfig();
        // A null flag falls through to the URL check.
        if (usingSCF == Boolean.TRUE) {
            return;
        }
        final String serverConfigUrl =
                codeGenOpt.getServerConfigURL();
        if (deploymentDef.getCodeGenerationOptions().requires("serverConfigURL")) {
            if (serverConfigUrl == null) {
                issues.add(new NdInvalidPropertyValueIssue(
                        codeGenOpt, "serverConfigURL", serverConfigUrl));
            }
        }
    }

    /**
     * A null or empty prefix is allowed; a non-empty one must pass isValidJavaName with the flag
     * false, whereas package names are checked with true.
     */
    private void validateClassNamePrefix(NdCodeGenerationOptions codeGenOpt) {
        final String prefix = codeGenOpt.getClassNamePrefix();
        if (prefix != null && prefix.length() > 0) {
            if (!NdDeploymentUtil.isValidJavaName(prefix, false)) {
                issues.add(new NdInvalidPropertyValueIssue(
                        codeGenOpt, "classNamePrefix", prefix));
            }
        }
    }

    private void validateSourcePackageName(NdCodeGenerationOptions codeGenOpt) {
        final String packageName = codeGenOpt.getSourcePackageName();
        if (packageName != null && packageName.length() > 0) {
            if (!NdDeploymentUtil.isValidJavaName(packageName, true)) {
                issues.add(new NdInvalidPropertyValueIssue(
                        codeGenOpt, "sourcePackageName", packageName));
            }
        }
    }

    /**
     * Reads the directory from the context rather than from systemDef; null is reported, a path
     * that does not exist yet is accepted, and an existing path must be a directory.
     */
    private void validateTargetDirectory(NdSystemDefinition systemDef) {
        final NdDeploymentConfigDefaultsContext ctx =
                (NdDeploymentConfigDefaultsContext) context;
        final String targetDir = ctx.getTargetDirectory();
        if (targetDir == null) {
            issues.add(new NdInvalidPropertyValueIssue(
                    systemDef, "targetDirectory", targetDir));
            return;
        }
        final File dir = new File(targetDir);
        if (dir.exists() && !dir.isDirectory()) {
            issues.add(new NdInvalidPropertyValueIssue(
                    systemDef, "targetDirectory", targetDir));
        }
    }

    /**
     * Environment and server type must match between the deployment and system definitions, and
     * both mismatches can be reported together; the environment issue uses localized labels and
     * display names instead of raw property names and values.
     */
    private void validateEnvironmentCompatibility(
            NdDeploymentDefinition deployDef,
            NdSystemDefinition sysDef) {
        if (deployDef.getDeploymentEnvironmentEnum() !=
          sysDef.getDeploymentEnvironmentEnum()) {
            issues.add(new NdIncompatibleValuesIssue(
                    deployDef, NdStrings.getMessage("DeploymentDefinitionDeploymentEnvironment"),
                    NdRuleServiceDefinition.getDeploymentTypeDisplayName(
                    deployDef.getDeploymentEnvironment()),
                    sysDef, NdStrings.getMessage("SystemDefinitionDeploymentEnvironment"),
                    NdRuleServiceDefinition.getDeploymentTypeDisplayName(
                    sysDef.getDeploymentEnvironment())));
        }

        if (deployDef.getServerTypeEnum() != sysDef.getServerTypeEnum()) {
            issues.add(new NdIncompatibleValuesIssue(
                    deployDef, "serverType", deployDef.getServerType(),
                    sysDef, "serverType", sysDef.getServerType()));
        }
    }

    /**
     * A value counts as present only when non-null and non-empty, e.g. an empty string is reported
     * together with that empty value.
     */
    private void validateRequiredProperty(NdConfigDefinition definition, String property) {
        final String value = definition.get(property);
        final boolean ok = (value != null && value.length() != 0);
        if (ok) {
        } else {
            issues.add(new NdInvalidPropertyValueIssue(definition, property, value));
        }
    }

    /**
     * A property without a list of valid values accepts anything; otherwise the value must equal
     * one entry exactly, case included, so a null value is reported, e.g. with valid values A and
     * B a value of a fails.
     */
    private void validatePropertyValue(NdConfigDefinition definition, String propertyName)
    {
        final String actualValue = definition.get(propertyName);
        final String[] validValues = definition.getValidValues(propertyName);
        if (validValues == null) {
            return;
        }

        for (int i = 0; i < validValues.length; i++) {
            if (validValues[i].equals(actualValue)) {
                return;
            }
        }
        issues.add(new NdInvalidPropertyValueIssue(definition, propertyName, actualValue));
    }

    /**
     * Copies the raw list into a typed array for the exception; an empty list returns normally.
     */
    private void throwIfIssues()
        throws NdDeploymentValidationException
    {
        if (issues.size() > 0) {
            final NdDeploymentValidationIssue[] theIssues =
                    (NdDeploymentValidationIssue[]) issues.toArray(
                            new NdDeploymentValidationIssue[issues.size()]);
            throw new NdDeploymentValidationException(theIssues);
        }
    }
}
