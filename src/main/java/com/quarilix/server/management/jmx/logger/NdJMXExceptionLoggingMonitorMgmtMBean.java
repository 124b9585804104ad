package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdExceptionLoggingMonitorMgmtBean;

import javax.management.ObjectName;

/**
 * <code>NdJMXExceptionLoggingMonitorMgmtMBean</code> is the interface describing NdJMXExceptionLoggingMonitorMgmt.
 *
 */
public interface NdJMXExceptionLoggingMonitorMgmtMBean extends NdExceptionLoggingMonitorMgmtBean
{
    /**
     * @return this bean's ObjectName
     */
    ObjectName getBeanObjectName();
}
