package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;

import javax.management.ObjectName;

/**
 * <code>NdJMXLoggingMonitorMgmtMBean</code> is the interface describing NdJMXLoggingMonitorMgmt.
 *
 */
public interface NdJMXLoggingMonitorMgmtMBean extends NdLoggingMonitorMgmtBean
{
    /**
     * @return this bean's ObjectName
     */
    ObjectName getBeanObjectName();
}
