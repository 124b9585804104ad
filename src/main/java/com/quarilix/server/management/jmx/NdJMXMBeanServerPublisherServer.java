package com.quarilix.server.management.jmx;

import javax.management.MBeanServer;

/**
 * Inteface to the MBeanServer used by the mgmt bean publisher server in a JMX environment
 */
public interface NdJMXMBeanServerPublisherServer
{

    /**
     * Get the MBeanServer instance managed by this JMX publisher server
     * @return {@link javax.management.MBeanServer MBeanServer} instance
     */

    MBeanServer getMBeanServer();

}
