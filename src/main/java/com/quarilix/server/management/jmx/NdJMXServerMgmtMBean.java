package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdServerMgmtBean;

import javax.management.ObjectName;

/**
 * This is the public mgmt interface published to the MBean server in JMX.
 * @see NdServerMgmtBean
 */
public interface NdJMXServerMgmtMBean extends NdServerMgmtBean
{
    /**
     * Returns the MBean object name for registration with the MBean server.
     */
    ObjectName getBeanObjectName();
}
