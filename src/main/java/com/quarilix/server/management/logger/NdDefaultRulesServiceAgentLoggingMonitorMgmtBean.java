/*
 * Management bean for a rules service agent's logging monitor. Each boolean getter and setter pair
 * reads or writes one switch on the monitor that selects a kind of rule-engine event to log, and
 * one further switch suppresses end events. delete detaches the monitor from the service's managed
 * agent, and getBeanName labels the bean with the service description. No state is kept here; it
 * all lives in the monitor and service held by the base classes.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.logging.NdRulesServiceAgentLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultRulesServiceAgentLoggingMonitorMgmtBean extends AbstractServiceSessionLoggingMonitorMgmtBean implements NdRulesServiceAgentLoggingMonitorMgmtBean {
    public NdDefaultRulesServiceAgentLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(loggingMonitor, mgmtBeanPublisherFactory, server, service, mgmtBeanListId);
    }

    @Override
    public void delete() {
        // The monitor object also serves as the agent listener, so it must implement
        // NdServiceAgentListener; otherwise delete throws ClassCastException.
        NdServiceAgentListener serviceListener = (NdServiceAgentListener) getLoggingMonitor();
        // delete only cuts the listener link to the agent; it does not unpublish this bean.
        getManagedMonitoredServiceAgent2().removeNdServiceAgentListener(serviceListener);
    }

    @Override
    public boolean isFunctionalItemEventLoggingEnabled() {
        // From here on, every getter and setter delegates one-to-one to the monitor, with no
        // validation, caching or batching in this class.
        return getRulesAgentLoggingMonitor().isFunctionalItemEventLoggingEnabled();
    }

    @Override
    public void setFunctionalItemEventLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setFunctionalItemEventLoggingEnabled(enabled);
    }

    @Override
    public boolean isRuleEventLoggingEnabled() {
        return getRulesAgentLoggingMonitor().isRuleEventLoggingEnabled();
    }

    @Override
    public void setRuleEventLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setRuleEventLoggingEnabled(enabled);
    }

    @Override
    public boolean isStatementExecutionLoggingEnabled() {
        return getRulesAgentLoggingMonitor().isStatementExecutionLoggingEnabled();
    }

    @Override
    public void setStatementExecutionLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setStatementExecutionLoggingEnabled(enabled);
    }

    @Override
    public boolean isObjectEventLoggingEnabled() {
        return getRulesAgentLoggingMonitor().isObjectEventLoggingEnabled();
    }

    @Override
    public void setObjectEventLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setObjectEventLoggingEnabled(enabled);
    }

    @Override
    public boolean isPropertyEventLoggingEnabled() {
        return getRulesAgentLoggingMonitor().isPropertyEventLoggingEnabled();
    }

    @Override
    public void setPropertyEventLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setPropertyEventLoggingEnabled(enabled);
    }

    @Override
    public boolean isExternalAccessEventLoggingEnabled() {
        return getRulesAgentLoggingMonitor().isExternalAccessEventLoggingEnabled();
    }

    @Override
    public void setExternalAccessEventLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setExternalAccessEventLoggingEnabled(enabled);
    }

    @Override
    public boolean isRuleflowEventLoggingEnabled() {
        return getRulesAgentLoggingMonitor().isRuleflowEventLoggingEnabled();
    }

    @Override
    public void setRuleflowEventLoggingEnabled(boolean enabled) {
        getRulesAgentLoggingMonitor().setRuleflowEventLoggingEnabled(enabled);
    }

    /**
     * Unlike the other switches, this one is negative: true suppresses logging of end events, even
     * though the setter's parameter is named enabled.
     */
    @Override
    public boolean isInhibitEndEventLogging() {
        return getRulesAgentLoggingMonitor().isInhibitEndEventLogging();
    }

    @Override
    public void setInhibitEndEventLogging(boolean enabled) {
        getRulesAgentLoggingMonitor().setInhibitEndEventLogging(enabled);
    }

    /**
     * The cast runs on every call, so a monitor of another type fails only when one of these
     * attributes is first used.
     */
    private NdRulesServiceAgentLoggingMonitor getRulesAgentLoggingMonitor() {
        return (NdRulesServiceAgentLoggingMonitor) getLoggingMonitor();
    }

    @Override
    public String getBeanName() {
        // The service description is the single argument of the RuleAgentLogMonitorFor message.
        // Two agents whose services share a description therefore get the same bean name.
        return NdStrings.formatOne("RuleAgentLogMonitorFor", getService().getServiceId().getDescription());
    }
}
