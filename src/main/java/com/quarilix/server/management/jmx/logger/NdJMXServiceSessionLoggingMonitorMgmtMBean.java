package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdServiceSessionLoggingMonitorMgmtBean;

import javax.management.ObjectName;

/**
 * <code>NdJMXServiceSessionLoggingMonitorMgmtMBean</code> is the interface describing NdJMXServiceSessionLoggingMonitorMgmt.
 *
 */
public interface NdJMXServiceSessionLoggingMonitorMgmtMBean extends NdServiceSessionLoggingMonitorMgmtBean
{
    /**
     * @return this bean's ObjectName
     */
    ObjectName getBeanObjectName();
}
