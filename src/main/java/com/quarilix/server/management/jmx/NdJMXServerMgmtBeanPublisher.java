/*
 * Emits JMX notifications for the server management bean and creates the JMX adapter that exposes
 * that bean. The three event streams are exceptions, service manager events and server management
 * events, and each maps to a fixed notification type string. getNotificationInfo advertises
 * exactly those three types. The class also overrides getDefaultBeanName so that the bean's
 * default name is the server's own name.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.base.NdServerManagementEvent;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.management.NdServerMgmtBean;
import com.quarilix.server.management.NdServerMgmtNotificationPublisher;
import com.quarilix.system.NdExceptionEvent;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * JMX server manager notifications publisher implementation.
 */
public class NdJMXServerMgmtBeanPublisher extends NdJMXMgmtBeanNotificationPublisher
    implements NdServerMgmtNotificationPublisher {
    /**
     * The base constructor runs before the adapter is built, so the adapter receives a publisher
     * whose inherited part is already initialized. The adapter and the publisher then reference
     * each other.
     */
    public NdJMXServerMgmtBeanPublisher(NdServerMgmtBean aMgmtBean) {
        super((com.quarilix.server.management.NdMgmtBean) aMgmtBean);
        setJmxMgmt(new NdJMXServerMgmt(aMgmtBean, this));
    }

    @Override
    protected String getDefaultBeanTypeName() {
        return serverMgmtTypeName;
    }

    /**
     * The default bean name is read from the server bean at call time, so it follows whatever name
     * the bean reports then.
     */
    @Override
    protected String getDefaultBeanName() {
        return getServerMgmtBean().getServerName();
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // One entry per event stream, in the order server management, service manager, exception.
        // Each type string must match the one used by the corresponding send method below.
        MBeanNotificationInfo[] notInfo = new MBeanNotificationInfo[3];
        String[] notTypes = new String[1];
        String notType;
        String notName;

        notType = "Server Management Events";
        notTypes[0] = notType;
        notName = Notification.class.getName();
        notInfo[0] = new MBeanNotificationInfo(notTypes, notName, notType);

        notType = "Service Manager Events";
        // A fresh one-element array is made for each entry, so no MBeanNotificationInfo is built
        // from an array that a later step overwrites.
        notTypes = new String[1];
        notTypes[0] = notType;
        notName = Notification.class.getName();
        notInfo[1] = new MBeanNotificationInfo(notTypes, notName, notType);

        notType = "Server Exception Events";
        notTypes = new String[1];
        notTypes[0] = notType;
        notName = Notification.class.getName();
        notInfo[2] = new MBeanNotificationInfo(notTypes, notName, notType);

        return notInfo;
    }

    /**
     * Each send method only picks the notification type. The name and the event pass through
     * unchanged.
     */
    @Override
    public void sendExceptionNotification(String aName, NdExceptionEvent anEvent) {
        emitNotification("Server Exception Events", aName, anEvent);
    }

    @Override
    public void sendServiceManagerNotification(String aName, NdServiceManagerEvent anEvent) {
        emitNotification("Service Manager Events", aName, anEvent);
    }

    @Override
    public void sendServerMgmtNotification(String aName, NdServerManagementEvent anEvent) {
        emitNotification("Server Management Events", aName, anEvent);
    }

    private NdServerMgmtBean getServerMgmtBean() {
        return (NdServerMgmtBean) getNdMgmtBean();
    }

    static final String serverMgmtTypeName = "ServerManagement";
}
