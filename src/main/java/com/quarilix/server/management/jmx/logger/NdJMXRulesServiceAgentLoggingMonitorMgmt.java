package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;
import com.quarilix.server.management.logger.NdRulesServiceAgentLoggingMonitorMgmtBean;

/**
 * This class provides the JMX implementation of a NdRulesServiceAgentLoggingMonitorMgmtBean MBean.
 */
public class NdJMXRulesServiceAgentLoggingMonitorMgmt extends NdJMXServiceSessionLoggingMonitorMgmt
        implements NdJMXRulesServiceAgentLoggingMonitorMgmtMBean {

    /**
     * Constructor for NdJMXRulesServiceAgentLoggingMonitorMgmt
     *
     * @param mgmtBean NdLoggingMonitorMgmtBean instance.
     */
    public NdJMXRulesServiceAgentLoggingMonitorMgmt(NdLoggingMonitorMgmtBean mgmtBean) {
        // This creates the MBean without a coordinator. The publisher uses the two-argument form
        // and passes itself.
        this(mgmtBean, null);
    }

    /**
     * Constructor for NdJMXRulesServiceAgentLoggingMonitorMgmt
     *
     * @param mgmtBean        NdLoggingMonitorMgmtBean instance
     * @param mgmtCoordinator NdMgmtBeanPublisher instance
     */
    public NdJMXRulesServiceAgentLoggingMonitorMgmt(NdLoggingMonitorMgmtBean mgmtBean, NdMgmtBeanPublisher mgmtCoordinator) {
        // The parameter is typed as a general logging monitor bean, but getRulesServiceAgentMBean
        // needs more. The bean must also implement NdRulesServiceAgentLoggingMonitorMgmtBean.
        super(mgmtBean, mgmtCoordinator);
    }

    /**
     * Gets the Functional Item Event Logging Enabled setting.
     *
     * @return boolean value of the Functional Item Event Logging Enabled setting
     */
    public boolean isFunctionalItemEventLoggingEnabled() {
        // This forwards to the bean on each call, with no copy kept here.
        return getRulesServiceAgentMBean().isFunctionalItemEventLoggingEnabled();
    }

    /**
     * Set the Functional Item Event Logging Enabled setting.
     */
    public void setFunctionalItemEventLoggingEnabled(boolean functionalItemEventLoggingEnabled) {
        // The value goes straight to the bean. Any validation or effect on running sessions is
        // left to the bean.
        getRulesServiceAgentMBean().setFunctionalItemEventLoggingEnabled(functionalItemEventLoggingEnabled);
    }

    /**
     * Gets the RuleEventLoggingEnabled setting
     *
     * @return boolean containing the Rule Event Logging Enabled setting.
     */
    public boolean isRuleEventLoggingEnabled() {
        return getRulesServiceAgentMBean().isRuleEventLoggingEnabled();
    }

    /**
     * Set the Rule Event Logging Enabled setting.
     */
    public void setRuleEventLoggingEnabled(boolean ruleEventLoggingEnabled) {
        getRulesServiceAgentMBean().setRuleEventLoggingEnabled(ruleEventLoggingEnabled);
    }

    /**
     * Gets the Statement Execution Logging Enabled setting
     *
     * @return boolean containing the Statement Execution Logging Enabled setting.
     */
    public boolean isStatementExecutionLoggingEnabled() {
        return getRulesServiceAgentMBean().isStatementExecutionLoggingEnabled();
    }

    /**
     * Set the Statement Execution Logging Enabled setting.
     */
    public void setStatementExecutionLoggingEnabled(boolean statementExecutionLoggingEnabled) {
        getRulesServiceAgentMBean().setStatementExecutionLoggingEnabled(statementExecutionLoggingEnabled);
    }

    /**
     * Gets the Object Event Logging Enabled setting
     *
     * @return boolean containing the Object Event Logging Enabled setting.
     */
    public boolean isObjectEventLoggingEnabled() {
        // Each event category below is a separate flag. Setting one never changes another from
        // this class.
        return getRulesServiceAgentMBean().isObjectEventLoggingEnabled();
    }

    /**
     * Set the ObjectEventLoggingEnabled setting
     *
     * @param objectEventLoggingEnabled boolean containing the Object Event Logging Enabled setting.
     */
    public void setObjectEventLoggingEnabled(boolean objectEventLoggingEnabled) {
        getRulesServiceAgentMBean().setObjectEventLoggingEnabled(objectEventLoggingEnabled);
    }

    /**
     * Gets the Property Event Logging Enabled setting
     *
     * @return boolean containing the Property Event Logging Enabled setting.
     */
    public boolean isPropertyEventLoggingEnabled() {
        return getRulesServiceAgentMBean().isPropertyEventLoggingEnabled();
    }

    /**
     * Set the Property Event Logging Enabled setting
     *
     * @param propertyEventLoggingEnabled boolean containing the Property Event Logging Enabled setting.
     */
    public void setPropertyEventLoggingEnabled(boolean propertyEventLoggingEnabled) {
        getRulesServiceAgentMBean().setPropertyEventLoggingEnabled(propertyEventLoggingEnabled);
    }

    /**
     * Gets the External Access Event Logging Enabled setting
     *
     * @return boolean containing the External Access Event Logging Enabled setting.
     */
    public boolean isExternalAccessEventLoggingEnabled() {
        return getRulesServiceAgentMBean().isExternalAccessEventLoggingEnabled();
    }

    /**
     * Set the External Access Event Logging Enabled setting
     *
     * @param externalAccessEventLoggingEnabled boolean containing the External Access Event Logging Enabled setting.
     */
    public void setExternalAccessEventLoggingEnabled(boolean externalAccessEventLoggingEnabled) {
        getRulesServiceAgentMBean().setExternalAccessEventLoggingEnabled(externalAccessEventLoggingEnabled);
    }

    /**
     * Gets the Ruleflow Event Logging Enabled setting
     *
     * @return boolean containing the Ruleflow Event Logging Enabled setting.
     */
    public boolean isRuleflowEventLoggingEnabled() {
        return getRulesServiceAgentMBean().isRuleflowEventLoggingEnabled();
    }

    /**
     * Set the Ruleflow Event Logging Enabled setting
     *
     * @param ruleflowEventLoggingEnabled boolean containing the Ruleflow Event Logging Enabled setting.
     */
    public void setRuleflowEventLoggingEnabled(boolean ruleflowEventLoggingEnabled) {
        getRulesServiceAgentMBean().setRuleflowEventLoggingEnabled(ruleflowEventLoggingEnabled);
    }

    /**
     * Gets the inhibit end event logging setting
     *
     * @return boolean containing the inhibit end event logging setting.
     */
    public boolean isInhibitEndEventLogging() {
        // This flag is forwarded like the enabled flags, and this class does not combine the two.
        return getRulesServiceAgentMBean().isInhibitEndEventLogging();
    }

    /**
     * Set the inhibit end event logging setting
     *
     * @param inhibitEndEventLogging boolean containing the inhibit end event logging setting.
     */
    public void setInhibitEndEventLogging(boolean inhibitEndEventLogging) {
        getRulesServiceAgentMBean().setInhibitEndEventLogging(inhibitEndEventLogging);
    }

    /*
    * Get the NdRulesServiceAgentLoggingMonitorMgmtBean instance from the associated NdMgmtBean
    *
    * @return NdRulesServiceAgentLoggingMonitorMgmtBean instance
    */
    private NdRulesServiceAgentLoggingMonitorMgmtBean getRulesServiceAgentMBean() {
        // The bean class must implement NdRulesServiceAgentLoggingMonitorMgmtBean. A bean that
        // does not fails with ClassCastException on the first attribute access.
        return (NdRulesServiceAgentLoggingMonitorMgmtBean) getNdBean();
    }
}
