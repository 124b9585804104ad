/*
 * Stores a deployment configuration as string-keyed properties read and written through the
 * inherited get and set. Typed accessors turn enum, Boolean and Integer values to and from
 * strings. Three child option definitions (code generation, deployment manager, remote debugging)
 * are built in initResource when no delegate is given, passed through adopt, and returned by
 * getChildren. copyFrom copies each scalar property and then hands each child to the matching
 * child's own copyFrom; createCopy builds a fresh non-delegating instance and fills it that way.
 * createWithDefaults returns a subclass that keeps this instance as its delegate and adds defaults
 * on top of it.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Deployment Configuration definition
 */
public class NdDeploymentDefinition extends NdDeploymentConfigDefinition {
    /**
     * Keys under which each property is stored. The five enum-typed keys, with "Enum" appended,
     * are also the names that useInConfig filters out.
     */
    public static final String DESCRIPTION = "description";
    public static final String RULE_SERVER_NAME = "ruleServerName";
    public static final String SERVER_TYPE = "serverType";
    public static final String USING_ABSOLUTE_PATH = "usingAbsolutePath";
    public static final String IS_PRESERVE_VARIABLE_REFERENCES_ENABLED = "isPreserveVariableReferencesEnabled";
    public static final String USING_SOURCE_CODE_CONFIG = "usingSourceCodeConfig";
    public static final String RULE_AGENT_POOLING_POLICY = "ruleAgentPoolingPolicy";
    public static final String NUM_RULE_AGENTS = "numRuleAgents";
    public static final String RECYCLE_POLICY = "recyclePolicy";
    public static final String THREADED = "threaded";
    public static final String DEPLOYMENT_ENVIRONMENT = "deploymentEnvironment";
    public static final String CLIENT_TYPE = "clientType";
    public static final String TARGET_LANGUAGE = "targetLanguage";
    /**
     * Child definitions, set only through the setters below, which pass them through adopt. They
     * stay null when the instance is built with the no-argument constructor or with a delegate,
     * because initResource does not run in those cases.
     */
    private NdCodeGenerationOptions codeGenerationOptions;
    private NdDeploymentManagerOptions deploymentManagerOptions;
    private NdRemoteDebuggingOptions remoteDebuggingOptions;

    /**
     * Does not call initResource, so the three children stay null until they are set explicitly.
     */
    public NdDeploymentDefinition() {
    }

    /**
     * Passes null as the parent definition. Children are created only when there is no delegate; a
     * delegating instance relies on the delegate's children instead.
     */
    protected NdDeploymentDefinition(NdDeploymentEnvironmentMgr envMgr, NdDeploymentDefinition delegate) {
        super(envMgr, null, delegate);
        if (delegate == null) {
            initResource(envMgr);
        }
    }

    /**
     * The superclass is set up first, and then each child is created with this definition as its
     * parent, so every child can reach back to this object.
     */
    protected void initResource(NdDeploymentEnvironmentMgr chainMgr) {
        super.initResource(chainMgr);
        setCodeGenerationOptions(new NdCodeGenerationOptions(chainMgr, this));
        setDeploymentManagerOptions(new NdDeploymentManagerOptions(chainMgr, this));
        setRemoteDebuggingOptions(new NdRemoteDebuggingOptions(chainMgr, this));
    }

    /**
     * The cast throws ClassCastException for any other definition type. Enum properties go through
     * the enum getters and setters, so they are stored again as constant names. This instance's
     * own child fields must already exist, because their copyFrom is called directly on them.
     */
    public void copyFrom(NdConfigDefinition otherNdx) throws NdConfigurationException {
        super.copyFrom(otherNdx);
        NdDeploymentDefinition other = (NdDeploymentDefinition) otherNdx;
        setDescription(other.getDescription());
        setRuleServerName(other.getRuleServerName());
        setEnumServerType(other.getServerTypeEnum());
        setUsingAbsolutePath(other.getUsingAbsolutePath());
        setPreserveVariableReferencesEnabled(other.isPreserveVariableReferencesEnabled());
        setUsingSourceCodeConfig(other.getUsingSourceCodeConfig());
        setEnumRuleAgentPoolingPolicy(other.getRuleAgentPoolingPolicyEnum());
        setNumRuleAgents(other.getNumRuleAgents());
        setEnumRecyclePolicy(other.getRecyclePolicyEnum());
        setThreaded(other.getThreaded());
        setEnumDeploymentEnvironment(other.getDeploymentEnvironmentEnum());
        setClientType(other.getClientType());
        setEnumTargetLanguage(other.getTargetLanguageEnum());
        // The children are read through the other object's getters, so a defaults wrapper passed
        // as the source supplies its defaults-aware children here.
        codeGenerationOptions.copyFrom(other.getCodeGenerationOptions());
        deploymentManagerOptions.copyFrom(other.getDeploymentManagerOptions());
        remoteDebuggingOptions.copyFrom(other.getRemoteDebuggingOptions());
    }

    /**
     * A null delegate makes the constructor run initResource, so the copy owns fresh children
     * before copyFrom fills them. The name is set separately because this class's copyFrom does
     * not copy it.
     */
    public NdConfigDefinition createCopy() throws NdConfigurationException {
        NdDeploymentDefinition copyNdx = new NdDeploymentDefinition(getEnvironmentMgr(), null);
        copyNdx.setName(getName());
        copyNdx.copyFrom(this);
        return copyNdx;
    }

    /**
     * The returned wrapper delegates to this instance and builds no children of its own.
     */
    public NdDeploymentDefinition createWithDefaults(NdConfigDefaultsContext contextNdx) {
        return new NdDeploymentDefinitionWithDefaults(getEnvironmentMgr(), this, contextNdx);
    }

    public void setName(String name) {
        set("name", name);
    }

    public String getName() {
        return get("name");
    }

    public int getPromSubType() {
        return 44;
    }

    /**
     * Double dispatch: calls the visitor overload for the deployment definition type.
     */
    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }

    public String getDescription() {
        return get(DESCRIPTION);
    }

    public void setDescription(String value) {
        set(DESCRIPTION, value);
    }

    public String getRuleServerName() {
        return get(RULE_SERVER_NAME);
    }

    public void setRuleServerName(String value) {
        set(RULE_SERVER_NAME, value);
    }

    /**
     * Returns null when the property is unset. A stored string that is not a ServerType constant
     * name makes valueOf throw IllegalArgumentException.
     */
    public NdDeploymentConstants.ServerType getServerTypeEnum() {
        String valueStr = get(SERVER_TYPE);
        return valueStr == null ? null : NdDeploymentConstants.ServerType.valueOf(valueStr);
    }

    public String getServerType() {
        return get(SERVER_TYPE);
    }

    public void setEnumServerType(NdDeploymentConstants.ServerType value) {
        set(SERVER_TYPE, value == null ? null : value.toString());
    }

    /**
     * The string is checked through valueOf before it is stored, so an unknown name throws and
     * nothing is written. The plain string setters for target language, recycle policy and pooling
     * policy store the raw value instead.
     */
    public void setServerType(String value) {
        setEnumServerType(value == null ? null : NdDeploymentConstants.ServerType.valueOf(value));
    }

    public String getClientType() {
        return get(CLIENT_TYPE);
    }

    public void setClientType(String value) {
        set(CLIENT_TYPE, value);
    }

    /**
     * The stored string is an environment name, resolved through the environment manager on each
     * call.
     */
    public NdDeploymentEnvironment getDeploymentEnvironmentEnum() {
        String valueStr = get(DEPLOYMENT_ENVIRONMENT);
        return valueStr == null ? null : getEnvironmentMgr().getEnvironment(valueStr);
    }

    /**
     * Only the environment's name is stored, not the object.
     */
    public void setEnumDeploymentEnvironment(NdDeploymentEnvironment value) {
        set(DEPLOYMENT_ENVIRONMENT, value == null ? null : value.getName());
    }

    public String getDeploymentEnvironment() {
        return get(DEPLOYMENT_ENVIRONMENT);
    }

    /**
     * The string is first resolved to an environment and then that environment's name is stored.
     * If the lookup returns null, the property is cleared.
     */
    public void setDeploymentEnvironment(String value) {
        setEnumDeploymentEnvironment(getEnvironmentMgr().getEnvironment(value));
    }

    public NdDeploymentConstants.TargetLanguage getTargetLanguageEnum() {
        String valueStr = get(TARGET_LANGUAGE);
        return valueStr == null ? null : NdDeploymentConstants.TargetLanguage.valueOf(valueStr);
    }

    public void setEnumTargetLanguage(NdDeploymentConstants.TargetLanguage value) {
        set(TARGET_LANGUAGE, value == null ? null : value.toString());
    }

    public String getTargetLanguage() {
        return get(TARGET_LANGUAGE);
    }

    /**
     * Stores the raw string. A value that is not a TargetLanguage constant name only fails later,
     * in getTargetLanguageEnum.
     */
    public void setTargetLanguage(String value) {
        set(TARGET_LANGUAGE, value);
    }

    public Integer getNumRuleAgents() {
        return getInteger(NUM_RULE_AGENTS);
    }

    /**
     * Stored as its decimal string, for example 8 becomes "8"; null clears the property.
     */
    public void setNumRuleAgents(Integer value) {
        set(NUM_RULE_AGENTS, value == null ? null : value.toString());
    }

    public NdDeploymentConstants.RecyclePolicy getRecyclePolicyEnum() {
        String valueStr = get(RECYCLE_POLICY);
        return valueStr == null ? null : NdDeploymentConstants.RecyclePolicy.valueOf(valueStr);
    }

    public String getRecyclePolicy() {
        return get(RECYCLE_POLICY);
    }

    public void setEnumRecyclePolicy(NdDeploymentConstants.RecyclePolicy value) {
        set(RECYCLE_POLICY, value == null ? null : value.toString());
    }

    public void setRecyclePolicy(String value) {
        set(RECYCLE_POLICY, value);
    }

    public NdDeploymentConstants.RuleAgentPoolingPolicy getRuleAgentPoolingPolicyEnum() {
        String valueStr = get(RULE_AGENT_POOLING_POLICY);
        return valueStr == null ? null : NdDeploymentConstants.RuleAgentPoolingPolicy.valueOf(valueStr);
    }

    public String getRuleAgentPoolingPolicy() {
        return get(RULE_AGENT_POOLING_POLICY);
    }

    public void setEnumRuleAgentPoolingPolicy(NdDeploymentConstants.RuleAgentPoolingPolicy value) {
        set(RULE_AGENT_POOLING_POLICY, value == null ? null : value.toString());
    }

    public void setRuleAgentPoolingPolicy(String value) {
        set(RULE_AGENT_POOLING_POLICY, value);
    }

    public Boolean getThreaded() {
        return getBoolean(THREADED);
    }

    /**
     * Stored as "true" or "false" through Boolean.toString; null clears the property.
     */
    public void setThreaded(Boolean value) {
        set(THREADED, value == null ? null : value.toString());
    }

    public Boolean getUsingSourceCodeConfig() {
        return getBoolean(USING_SOURCE_CODE_CONFIG);
    }

    public void setUsingSourceCodeConfig(Boolean value) {
        set(USING_SOURCE_CODE_CONFIG, value == null ? null : value.toString());
    }

    public Boolean getUsingAbsolutePath() {
        return getBoolean(USING_ABSOLUTE_PATH);
    }

    public void setUsingAbsolutePath(Boolean value) {
        set(USING_ABSOLUTE_PATH, value == null ? null : value.toString());
    }

    public Boolean isPreserveVariableReferencesEnabled() {
        return getBoolean(IS_PRESERVE_VARIABLE_REFERENCES_ENABLED);
    }

    public void setPreserveVariableReferencesEnabled(Boolean value) {
        set(IS_PRESERVE_VARIABLE_REFERENCES_ENABLED, value == null ? null : value.toString());
    }

    /**
     * Returns the Code Generation Options child definition of this Deployment Definition
     * @return the Code Generation Options child
     */
    public NdCodeGenerationOptions getCodeGenerationOptions() {
        return codeGenerationOptions;
    }

    /**
     * Sets the Code Generation Options child
     * @param codeGenerationOptions the Code Generation Options child
     */
    public void setCodeGenerationOptions(NdCodeGenerationOptions codeGenerationOptions) {
        // The field holds what adopt returns, cast back to the child type, rather than the
        // argument itself.
        this.codeGenerationOptions = (NdCodeGenerationOptions) adopt(codeGenerationOptions);
    }

    /**
     * Returns the Deployment Manager Options child definition of this Deployment Definition
     * @return the Deployment Manager Options child
     */
    public NdDeploymentManagerOptions getDeploymentManagerOptions() {
        return deploymentManagerOptions;
    }

    /**
     * Sets the Deployment Manager Options child
     * @param deploymentManagerOptions the Deployment Manager Options child
     */
    public void setDeploymentManagerOptions(NdDeploymentManagerOptions deploymentManagerOptions) {
        this.deploymentManagerOptions = (NdDeploymentManagerOptions) adopt(deploymentManagerOptions);
    }

    /**
     * Returns the Remote Debugging Options child definition of this Deployment Definition
     * @return the Remote Debugging Options child
     */
    public NdRemoteDebuggingOptions getRemoteDebuggingOptions() {
        return remoteDebuggingOptions;
    }

    /**
     * Sets the Remote Debugging Options child
     * @param remoteDebuggingOptions the Remote Debugging Options child
     */
    public void setRemoteDebuggingOptions(NdRemoteDebuggingOptions remoteDebuggingOptions) {
        this.remoteDebuggingOptions = (NdRemoteDebuggingOptions) adopt(remoteDebuggingOptions);
    }

    /**
     * Reports false for synthetic property names made of a key plus "Enum", such as
     * "targetLanguageEnum". This keeps each enum-typed property from appearing twice next to its
     * string accessor. Every other name is decided by the superclass.
     */
    public boolean useInConfig(String propertyName) {
        final String[] enumProperties = new String[]{TARGET_LANGUAGE, DEPLOYMENT_ENVIRONMENT, SERVER_TYPE, RULE_AGENT_POOLING_POLICY, RECYCLE_POLICY};
        for (int i = 0; i < enumProperties.length; i++) {
            if ((enumProperties[i] + "Enum").equals(propertyName)) {
                return false;
            }
        }
        return super.useInConfig(propertyName);
    }

    public NdPromEntityNode[] getChildren() {
        // A new array is built on each call from the fields, in the fixed order code generation,
        // deployment manager, remote debugging.
        return new NdPromEntityNode[]{codeGenerationOptions, deploymentManagerOptions, remoteDebuggingOptions};
    }
}
