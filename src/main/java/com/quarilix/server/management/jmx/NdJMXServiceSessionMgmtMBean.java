package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdServiceSessionMgmtBean;

import javax.management.ObjectName;

/**
 * <code>NdJMXServiceSessionMgmtMBean</code> is the interface describing NdJMXServiceSessionMgmt.
 *
 */
public interface NdJMXServiceSessionMgmtMBean extends NdServiceSessionMgmtBean
{
    /**
     * @return this bean's ObjectName
     */
    public ObjectName getBeanObjectName();
}
