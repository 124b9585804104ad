package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdRulesServiceAgentLoggingMonitorMgmtBean;

import javax.management.ObjectName;

/**
 * <code>NdJMXRulesServiceAgentLoggingMonitorMgmtMBean</code> is the interface describing NdJMXRulesServiceAgentLoggingMonitorMgmt.
 *
 */
public interface NdJMXRulesServiceAgentLoggingMonitorMgmtMBean extends NdRulesServiceAgentLoggingMonitorMgmtBean
{
    /**
     * @return this bean's ObjectName
     */
    ObjectName getBeanObjectName();
}
