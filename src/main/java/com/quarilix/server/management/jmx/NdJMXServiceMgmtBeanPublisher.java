/*
 * Emits JMX notifications for a service management bean and creates the JMX adapter that exposes
 * the bean. Service events and service exceptions map to two fixed notification type strings, and
 * getNotificationInfo advertises exactly those two. The send methods only choose the type and pass
 * the name and the event through to emitNotification.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.management.NdServiceMgmtBean;
import com.quarilix.server.management.NdServiceMgmtNotificationPublisher;
import com.quarilix.system.NdExceptionEvent;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * JMX service manager notifications publisher implementation.
 */
public class NdJMXServiceMgmtBeanPublisher extends NdJMXMgmtBeanNotificationPublisher
    implements NdServiceMgmtNotificationPublisher {
    /**
     * The base constructor runs first. The adapter is then built with this publisher, so the two
     * refer to each other.
     */
    public NdJMXServiceMgmtBeanPublisher(NdServiceMgmtBean aMgmtBean) {
        super((com.quarilix.server.management.NdMgmtBean) aMgmtBean);
        setJmxMgmt(new NdJMXServiceMgmt(aMgmtBean, this));
    }

    @Override
    protected String getDefaultBeanTypeName() {
        return serviceMgmtTypeName;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Two entries, service events then service exceptions. Each type string must stay equal to
        // the one used by the matching send method below.
        MBeanNotificationInfo[] notInfo = new MBeanNotificationInfo[2];
        String[] notTypes = new String[1];
        String notType;
        String notName;

        notType = "Service Events";
        notTypes[0] = notType;
        notName = Notification.class.getName();
        notInfo[0] = new MBeanNotificationInfo(notTypes, notName, notType);

        notType = "Service Exception Events";
        // A new array is made for the second entry, so the first entry's type array is not
        // overwritten.
        notTypes = new String[1];
        notTypes[0] = notType;
        notName = Notification.class.getName();
        notInfo[1] = new MBeanNotificationInfo(notTypes, notName, notType);

        return notInfo;
    }

    @Override
    public void sendExceptionNotification(String aName, NdExceptionEvent anEvent) {
        emitNotification("Service Exception Events", aName, anEvent);
    }

    @Override
    public void sendServiceNotification(String aName, NdServiceEvent anEvent) {
        emitNotification("Service Events", aName, anEvent);
    }

    private NdServiceMgmtBean getServiceMgmtBean() {
        return (NdServiceMgmtBean) getNdMgmtBean();
    }

    /**
     * Returned by getDefaultBeanTypeName as the type name for beans published by this class.
     */
    static final String serviceMgmtTypeName = "ServiceManagement";
}
