/* Stand-in for WebSphere's admin service (com.ibm.websphere.management.AdminService): registers in the platform MBean server. */
package com.ibm.websphere.management;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Registers beans directly in this JVM's platform MBean server, the one its factory returns.
 */
public class AdminService
{
    private final MBeanFactory factory = new MBeanFactory(ManagementFactory.getPlatformMBeanServer());

    public ObjectInstance registerMBean(Object bean, ObjectName name)
        throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException
    {
        return factory.getMBeanServer().registerMBean(bean, name);
    }

    public MBeanFactory getMBeanFactory()
    {
        return factory;
    }
}
