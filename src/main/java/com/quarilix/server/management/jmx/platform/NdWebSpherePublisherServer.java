/*
 * Registers and unregisters management beans with the application server's admin service. Each
 * checked JMX failure is turned into an NdWrappedRuntimeException whose message comes from this
 * package's strings, with the object name string as its argument. publish and unpublish each parse
 * the name string anew. unpublish finds the bean by that name alone, so it must receive the same
 * string that publish used.
 */
package com.quarilix.server.management.jmx.platform;

import com.quarilix.server.management.NdAbstractMgmtBeanPublisherServer;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ibm.websphere.management.AdminServiceFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Publishes management beans through WebSphere's AdminServiceFactory, under the
 * "com.quarilix.server" publication domain set in the constructor.
 */
public class NdWebSpherePublisherServer extends NdAbstractMgmtBeanPublisherServer {
    public NdWebSpherePublisherServer() {
        setPublicationDomain("com.quarilix.server");
    }

    @Override
    public void publish(Object mgmtBean, String objectName) {
        try {
            // A string that is not a valid JMX object name, such as one lacking the
            // domain:key=value form, fails here and is reported with the ObjectNameFailed message
            // rather than RegisterFailed.
            ObjectName name = new ObjectName(objectName);
            // Registration goes through the admin service itself, whereas unregistration below
            // goes to the underlying MBeanServer.
            AdminServiceFactory.getAdminService().registerMBean(mgmtBean, name);
        } catch (MalformedObjectNameException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ObjectNameFailed", objectName), e);
        } catch (InstanceAlreadyExistsException e) {
            // Publishing a name that is already registered lands here, so publishing the same name
            // twice without unpublishing it in between fails.
            throw new NdWrappedRuntimeException(NdStrings.formatOne("RegisterFailed", objectName), e);
        } catch (MBeanRegistrationException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("RegisterFailed", objectName), e);
        } catch (NotCompliantMBeanException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("RegisterFailed", objectName), e);
        }
    }

    @Override
    public void unpublish(Object mgmtBean, String objectName) {
        try {
            ObjectName name = new ObjectName(objectName);
            // The MBeanServer is reached through the admin service's MBean factory, and only the
            // parsed name is needed to remove the bean.
            AdminServiceFactory.getAdminService().getMBeanFactory().getMBeanServer().unregisterMBean(name);
        } catch (MalformedObjectNameException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ObjectNameFailed", objectName), e);
        } catch (InstanceNotFoundException e) {
            // A name with no registered bean lands here, including a second unpublish of the same
            // name, and reuses the RegisterFailed message.
            throw new NdWrappedRuntimeException(NdStrings.formatOne("RegisterFailed", objectName), e);
        } catch (MBeanRegistrationException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("RegisterFailed", objectName), e);
        }
    }
}
