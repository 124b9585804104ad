/*
 * Holds the remote debugging settings of a deployment definition, each under a debug.-prefixed key
 * in the inherited store. They cover an enabled flag, a connection name, a session filter switch
 * with its class, context ID and entry point ID, flags for performance data and mapped properties,
 * and a failed-connection policy. The policy is stored as a string and can be read or written
 * either raw or as an NdDeploymentConstants.FailedConnectionPolicy constant. withDefaults wraps
 * this object in a defaults-aware view, and copyFrom copies every setting from another instance.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

public class NdRemoteDebuggingOptions extends NdDeploymentConfigDefinition {

    /**
     * Keys into the inherited get/set store; the shared debug. prefix keeps them apart from other
     * settings' keys.
     */
    public static final String ENABLED = "debug.enabled";
    public static final String CONNECTION_NAME = "debug.connectionName";
    public static final String USING_SESSION_FILTER = "debug.usingSessionFilter";
    public static final String FILTER_CLASS = "debug.filterClass";
    public static final String FILTER_CONTEXT_ID = "debug.filterContextID";
    public static final String FILTER_ENTRY_POINT_ID = "debug.filterEntryPointID";
    public static final String PERFORMANCE_DATA_INCLUDED = "debug.performanceDataIncluded";
    public static final String USING_MAPPED_PROPERTIES = "debug.usingMappedProperties";
    public static final String FAILED_CONNECTION_POLICY = "debug.failedConnectionPolicy";

    public NdRemoteDebuggingOptions() {
    }

    protected NdRemoteDebuggingOptions(NdDeploymentEnvironmentMgr envMgr, NdDeploymentDefinition delegateToDeployment, NdRemoteDebuggingOptions delegate) {
        super(envMgr, delegateToDeployment, delegate);
    }

    public NdRemoteDebuggingOptions(NdDeploymentEnvironmentMgr envMgr, NdDeploymentDefinition deploymentDefinition) {
        this(envMgr, deploymentDefinition, null);
    }

    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException {
        super.copyFrom(definition);
        // The source must be an NdRemoteDebuggingOptions; another type throws ClassCastException
        // after the base copy has run.
        NdRemoteDebuggingOptions parent = (NdRemoteDebuggingOptions)definition;
        setEnabled(parent.getEnabled());
        setConnectionName(parent.getConnectionName());
        setUsingSessionFilter(parent.getUsingSessionFilter());
        setFilterClass(parent.getFilterClass());
        setFilterContextID(parent.getFilterContextID());
        setFilterEntryPointID(parent.getFilterEntryPointID());
        setPerformanceDataIncluded(parent.getPerformanceDataIncluded());
        setUsingMappedProperties(parent.getUsingMappedProperties());
        // The policy is copied as the stored string, including one that names no constant.
        setFailedConnectionPolicy(parent.getFailedConnectionPolicy());
    }

    @Override
    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }

    NdDeploymentDefinition getParentDeploymentDefinition() {
        // The cast assumes the parent was set as a deployment definition; any other parent type
        // throws ClassCastException.
        return (NdDeploymentDefinition) getParentDefinition();
    }

    NdRemoteDebuggingOptions withDefaults(NdDeploymentDefinition delegate, NdConfigDefaultsContext context) {
        // Each call builds a new wrapper with this object as delegate. A null context makes the
        // wrapper build one from the given deployment definition.
        return new NdRemoteDebuggingOptionsWithDefaults(getEnvironmentMgr(), delegate, this, context);
    }

    public String getConnectionName() {
        return get(CONNECTION_NAME);
    }

    public void setConnectionName(String connectionName) {
        set(CONNECTION_NAME, connectionName);
    }

    public Boolean getEnabled() {
        return  getBoolean(ENABLED);
    }

    public void setEnabled(Boolean enabled) {
        setBoolean(ENABLED, enabled);
    }

    public String getFilterClass() {
        return get(FILTER_CLASS);
    }

    public void setFilterClass(String filterClass) {
        set(FILTER_CLASS, filterClass);
    }

    public String getFilterContextID() {
        return get(FILTER_CONTEXT_ID);
    }

    public void setFilterContextID(String filterContextID) {
        set(FILTER_CONTEXT_ID, filterContextID);
    }

    public String getFilterEntryPointID() {
        return get(FILTER_ENTRY_POINT_ID);
    }

    public void setFilterEntryPointID(String filterEntryPointID) {
        set(FILTER_ENTRY_POINT_ID, filterEntryPointID);
    }

    public Boolean getUsingSessionFilter() {
        return  getBoolean(USING_SESSION_FILTER);
    }

    public void setUsingSessionFilter(Boolean usingSessionFilter) {
        setBoolean(USING_SESSION_FILTER, usingSessionFilter);
    }

    public NdDeploymentConstants.FailedConnectionPolicy getFailedConnectionPolicyEnum()
    {
        final String failedConnectionPolicy = get(FAILED_CONNECTION_POLICY);
        // An unset policy gives null. A stored string that names no constant makes valueOf throw
        // IllegalArgumentException, so a stored "x" fails here even though
        // getFailedConnectionPolicy returns it.
        return failedConnectionPolicy == null ? null : NdDeploymentConstants.FailedConnectionPolicy.valueOf(failedConnectionPolicy);
    }

    public String getFailedConnectionPolicy()
    {
        return get(FAILED_CONNECTION_POLICY);
    }

    /**
     * Stores the constant's toString(), which getFailedConnectionPolicyEnum reads back with
     * valueOf, so the two round-trip only while toString returns the constant name; null is stored
     * as null.
     */
    public void setEnumFailedConnectionPolicy(NdDeploymentConstants.FailedConnectionPolicy failedConnectionPolicy)
    {
        set(FAILED_CONNECTION_POLICY, failedConnectionPolicy == null ? null : failedConnectionPolicy.toString());
    }

    /**
     * Stores the string without checking it, so a value that names no constant is accepted here
     * and fails only when read as an enum.
     */
    public void setFailedConnectionPolicy(String failedConnectionPolicy)
    {
        set(FAILED_CONNECTION_POLICY, failedConnectionPolicy);
    }

    public Boolean getUsingMappedProperties() {
        return getBoolean(USING_MAPPED_PROPERTIES);
    }

    public void setUsingMappedProperties(Boolean usingMappedProperties) {
        setBoolean(USING_MAPPED_PROPERTIES, usingMappedProperties);
    }

    public Boolean getPerformanceDataIncluded() {
        return getBoolean(PERFORMANCE_DATA_INCLUDED);
    }

    public void setPerformanceDataIncluded(Boolean performanceDataIncluded) {
        setBoolean(PERFORMANCE_DATA_INCLUDED, performanceDataIncluded);
    }
}
