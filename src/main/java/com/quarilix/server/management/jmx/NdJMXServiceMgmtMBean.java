package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdServiceMgmtBean;

import javax.management.ObjectName;

/**
 * This is the public mgmt interface published to the MBean server in JMX.
 * @see NdServiceMgmtBean
 */
public interface NdJMXServiceMgmtMBean extends NdServiceMgmtBean
{
    /**
     * Returns the MBean object name for registration with the MBean server.
     * @return The MBean object name.
     */
    public ObjectName getBeanObjectName();
}
