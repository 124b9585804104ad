/* Stand-in for WebSphere's MBean factory (com.ibm.websphere.management.MBeanFactory): gives the MBean server beans live in. */
package com.ibm.websphere.management;

import javax.management.MBeanServer;

public class MBeanFactory
{
    private final MBeanServer server;

    MBeanFactory(MBeanServer server)
    {
        this.server = server;
    }

    public MBeanServer getMBeanServer()
    {
        return server;
    }
}
