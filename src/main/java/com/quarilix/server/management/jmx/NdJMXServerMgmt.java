/*
 * Exposes server-level management over JMX by forwarding each MBean attribute and operation to the
 * wrapped server management bean. The adapter holds no state, and every call recovers the bean
 * from the notification base class through getServerMgmtBean. Its operations read the server name
 * and the names of managed beans and registered loggers, request shutdown, and create loggers.
 * Each logger kind comes in two forms: a default form taking only a name, and a form that also
 * takes a file name.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.NdServerMgmtBean;

/**
 * JMX server manager implementation.
 */
public class NdJMXServerMgmt extends NdJMXNotificationMgmt implements NdJMXServerMgmtMBean {
    /**
     * The base class receives the bean widened to the generic type. That bean is what
     * getServerMgmtBean casts back.
     */
    public NdJMXServerMgmt(NdServerMgmtBean aMgmtBean, NdMgmtBeanPublisher aPublisher) {
        super((com.quarilix.server.management.NdMgmtBean) aMgmtBean, aPublisher);
    }

    @Override
    public String getServerName() {
        return getServerMgmtBean().getServerName();
    }

    @Override
    public void requestShutdown() {
        // Only forwards the request. Whether and when shutdown happens is decided by the server
        // bean, and this call returns as soon as the bean's method returns.
        getServerMgmtBean().requestShutdown();
    }

    @Override
    public String[] getServiceMgmtBeanNames() {
        return getServerMgmtBean().getServiceMgmtBeanNames();
    }

    @Override
    public void createDefaultServiceManagerLogger(String aLoggerName) {
        getServerMgmtBean().createDefaultServiceManagerLogger(aLoggerName);
    }

    @Override
    public void createServiceManagerLogger(String aLoggerName, String aFileName) {
        getServerMgmtBean().createServiceManagerLogger(aLoggerName, aFileName);
    }

    @Override
    public void createDefaultServerMgmtLogger(String aLoggerName) {
        getServerMgmtBean().createDefaultServerMgmtLogger(aLoggerName);
    }

    @Override
    public void createServerMgmtLogger(String aLoggerName, String aFileName) {
        getServerMgmtBean().createServerMgmtLogger(aLoggerName, aFileName);
    }

    @Override
    public void createDefaultExceptionLogger(String aLoggerName) {
        getServerMgmtBean().createDefaultExceptionLogger(aLoggerName);
    }

    @Override
    public void createExceptionLogger(String aLoggerName, String aFileName) {
        getServerMgmtBean().createExceptionLogger(aLoggerName, aFileName);
    }

    @Override
    public String[] getLoggingMonitorMgmtBeanNames() {
        return getServerMgmtBean().getLoggingMonitorMgmtBeanNames();
    }

    @Override
    public String[] getRegisteredLoggerNames() {
        return getServerMgmtBean().getRegisteredLoggerNames();
    }

    /**
     * The cast matches the NdServerMgmtBean the constructor required. Every delegating method
     * depends on it.
     */
    private NdServerMgmtBean getServerMgmtBean() {
        return (NdServerMgmtBean) getNdMgmtBean();
    }
}
