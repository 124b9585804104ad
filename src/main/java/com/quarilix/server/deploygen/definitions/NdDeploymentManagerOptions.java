/*
 * Holds deployment manager options as string-keyed properties, as a child of a deployment
 * definition. Setting the config file name or the server manager name reloads a server manager
 * factory from both current values through NdDeploymentManagerConfigGenerator.loadServerManager.
 * Once a factory is loaded, its name decides getServerManagerTypeEnum and isRemote, taking
 * precedence over the stored type. In copyFrom, the server manager name is set before the config
 * file name, so the factory is loaded twice: first with the copied manager name and this object's
 * old file name, then with both copied values.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.generation.NdDeploymentManagerConfigGenerator;

public class NdDeploymentManagerOptions extends NdDeploymentConfigDefinition {
    public static final String ENABLED = "enabled";
    public static final String NAME = "name";
    public static final String RULE_SOURCE_ID = "ruleSourceID";
    public static final String MONITOR_CHANGES = "monitorChanges";
    public static final String MONITOR_REPOSITORY_CHANGES = "monitorRepositoryChanges";
    public static final String CHANGE_MONITORING_HEARTBEAT = "dm.changeMonitoringHeartbeat";
    public static final String CHANGE_MONITOR_CLASS = "dm.changeMonitorClass";
    public static final String CONNECTION_MONITORING_HEARTBEAT = "dm.connectionMonitoringHeartbeat";
    public static final String SERVER_MANAGER_NAME = "serverManagerName";
    public static final String SERVER_MANAGER_TYPE = "serverManagerType";
    public static final String CONFIG_FILE_NAME = "configFileName";
    /**
     * Null until a reload succeeds. It is assigned only in reloadServerManager, and a failed load
     * leaves the previous value in place.
     */
    private NdDeploymentManagerServerManagerFactory serverManagerFactory;

    public NdDeploymentManagerOptions() {
    }

    public NdDeploymentManagerOptions(NdDeploymentEnvironmentMgr chainMgr, NdDeploymentDefinition parentDefinition) {
        this(chainMgr, parentDefinition, null);
    }

    protected NdDeploymentManagerOptions(NdDeploymentEnvironmentMgr chainMgr, NdDeploymentDefinition parentDefinition, NdDeploymentManagerOptions delegate) {
        super(chainMgr, parentDefinition, delegate);
    }

    /**
     * The parent passed at construction must be an NdDeploymentDefinition, or the cast throws.
     */
    public NdDeploymentDefinition getDeploymentDefinition() {
        return (NdDeploymentDefinition) getParentDefinition();
    }

    /* package */ NdDeploymentManagerOptions createWithDefaults(NdDeploymentDefinition parentDefinition, NdConfigDefaultsContext contextNdx) {
        // Wraps this instance as the delegate under the given parent. The deployment definition's
        // defaults wrapper calls this when it builds its deployment manager child.
        return new NdDeploymentManagerOptionsWithDefaults(getEnvironmentMgr(), parentDefinition, this, contextNdx);
    }

    /**
     * The cast throws ClassCastException for any other type. The order of the setters matters
     * because two of them reload the server manager, and either reload may throw partway through
     * the copy.
     */
    public void copyFrom(NdConfigDefinition otherNdx) throws NdConfigurationException {
        super.copyFrom(otherNdx);
        NdDeploymentManagerOptions other = (NdDeploymentManagerOptions) otherNdx;
        setEnabled(other.getEnabled());
        setName(other.getName());
        setRuleSourceID(other.getRuleSourceID());
        setMonitorChanges(other.getMonitorChanges());
        setMonitorRepositoryChanges(other.getMonitorRepositoryChanges());
        setChangeMonitoringHeartbeat(other.getChangeMonitoringHeartbeat());
        setChangeMonitorClass(other.getChangeMonitorClass());
        setConnectionMonitoringHeartbeat(other.getConnectionMonitoringHeartbeat());
        // This reload pairs the copied manager name with the config file name this object held
        // before the copy.
        setServerManagerName(other.getServerManagerName());
        setEnumServerManagerType(other.getServerManagerTypeEnum());
        // The second reload sees both copied values, so the factory left after the copy matches
        // the source's settings.
        setConfigFileName(other.getConfigFileName());
    }

    public String getName() {
        return get(NAME);
    }

    public Boolean getEnabled() {
        return getBoolean(ENABLED);
    }

    public Integer getChangeMonitoringHeartbeat() {
        return getInteger(CHANGE_MONITORING_HEARTBEAT);
    }

    public Integer getConnectionMonitoringHeartbeat() {
        return getInteger(CONNECTION_MONITORING_HEARTBEAT);
    }

    public Boolean getMonitorChanges() {
        return getBoolean(MONITOR_CHANGES);
    }

    public Boolean getMonitorRepositoryChanges() {
        return getBoolean(MONITOR_REPOSITORY_CHANGES);
    }

    public void setMonitorRepositoryChanges(Boolean value) {
        setBoolean(MONITOR_REPOSITORY_CHANGES, value);
    }

    public void setName(String value) {
        set(NAME, value);
    }

    public void setEnabled(Boolean value) {
        setBoolean(ENABLED, value);
    }

    public void setChangeMonitoringHeartbeat(Integer value) {
        setInteger(CHANGE_MONITORING_HEARTBEAT, value);
    }

    public String getChangeMonitorClass() {
        return get(CHANGE_MONITOR_CLASS);
    }

    public void setChangeMonitorClass(String value) throws NdInvalidConfigPropertyException {
        set(CHANGE_MONITOR_CLASS, value);
    }

    public void setConnectionMonitoringHeartbeat(Integer value) {
        setInteger(CONNECTION_MONITORING_HEARTBEAT, value);
    }

    public void setMonitorChanges(Boolean value) {
        setBoolean(MONITOR_CHANGES, value);
    }

    public String getRuleSourceID() {
        return get(RULE_SOURCE_ID);
    }

    public void setRuleSourceID(String value) {
        set(RULE_SOURCE_ID, value);
    }

    /**
     * A loaded factory takes precedence over the stored string. Its getJavaName must equal a
     * ServerManagerType constant name, or valueOf throws. Without a factory, the stored string is
     * parsed, and null is returned when it is unset.
     */
    public NdDeploymentConstants.ServerManagerType getServerManagerTypeEnum() {
        NdDeploymentConstants.ServerManagerType enumValue = null;
        if (serverManagerFactory == null) {
            String valueStr = get(SERVER_MANAGER_TYPE);
            if (valueStr != null) {
                enumValue = NdDeploymentConstants.ServerManagerType.valueOf(valueStr);
            }
        } else {
            enumValue = NdDeploymentConstants.ServerManagerType.valueOf(serverManagerFactory.getJavaName());
        }
        return enumValue;
    }

    public void setEnumServerManagerType(NdDeploymentConstants.ServerManagerType value) {
        set(SERVER_MANAGER_TYPE, value == null ? null : value.toString());
    }

    public String getServerManagerType() {
        return get(SERVER_MANAGER_TYPE);
    }

    /**
     * Stores the raw string without checking it. While a factory is loaded,
     * getServerManagerTypeEnum ignores this value.
     */
    public void setServerManagerType(String value) {
        set(SERVER_MANAGER_TYPE, value);
    }

    public String getConfigFileName() {
        return get(CONFIG_FILE_NAME);
    }

    /**
     * The value is stored before the reload, so the reload reads it. If loading throws, the new
     * file name stays stored while the factory keeps its earlier value.
     */
    public void setConfigFileName(String value) throws NdInvalidConfigPropertyException {
        set(CONFIG_FILE_NAME, value);
        reloadServerManager();
    }

    public String getServerManagerName() {
        return get(SERVER_MANAGER_NAME);
    }

    /**
     * Same store-then-reload order as setConfigFileName, with the same result when loading fails.
     */
    public void setServerManagerName(String value) throws NdInvalidConfigPropertyException {
        set(SERVER_MANAGER_NAME, value);
        reloadServerManager();
    }

    /**
     * True only for RMI or GENERIC_REMOTE, and false when no type can be found. The type comes
     * from the factory when one is loaded.
     */
    public boolean isRemote() {
        NdDeploymentConstants.ServerManagerType serverManagerType = getServerManagerTypeEnum();
        return serverManagerType == NdDeploymentConstants.ServerManagerType.RMI || serverManagerType == NdDeploymentConstants.ServerManagerType.GENERIC_REMOTE;
    }

    /**
     * Reloads the server manager factory from the configured file name and server manager name
     *
     * @throws NdInvalidConfigPropertyException an error occurred loading the server manager
     */
    private void reloadServerManager() throws NdInvalidConfigPropertyException {
        serverManagerFactory = NdDeploymentManagerConfigGenerator.loadServerManager(get(CONFIG_FILE_NAME), get(SERVER_MANAGER_NAME));
    }

    /**
     * The monitoring flag is set before the heartbeat, and the interval is passed on without any
     * range check.
     */
    public void enableChangeMonitoring(Integer interval) {
        setMonitorChanges(Boolean.TRUE);
        setChangeMonitoringHeartbeat(interval);
    }

    public boolean useInConfig(String propertyName) {
        // Hides only the synthetic serverManagerTypeEnum name, so the server manager type appears
        // once through its string accessor.
        if (("serverManagerTypeEnum").equals(propertyName)) {
            return false;
        }
        return super.useInConfig(propertyName);
    }

    /**
     * Double dispatch: calls the visitor overload for deployment manager options.
     */
    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }
}
