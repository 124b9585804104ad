package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.jmx.NdJMXMgmt;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;

/**
 * This class provides the JMX implementation of a NdLoggingMonitorMgmtBean MBean.
 */
public class NdJMXLoggingMonitorMgmt extends NdJMXMgmt
        implements NdJMXLoggingMonitorMgmtMBean {

    /**
     * Constructor for NdJMXLoggingMonitorMgmt
     *
     * @param mgmtBean NdLoggingMonitorMgmtBean instance.
     */
    public NdJMXLoggingMonitorMgmt(NdLoggingMonitorMgmtBean mgmtBean) {
        // This creates the MBean without a coordinator. Publishers use the two-argument form and
        // pass themselves.
        this(mgmtBean, null);
    }

    /**
     * Constructor for NdJMXLoggingMonitorMgmt
     *
     * @param mgmtBean        NdLoggingMonitorMgmtBean instance
     * @param mgmtCoordinator NdMgmtBeanPublisher instance
     */
    public NdJMXLoggingMonitorMgmt(NdLoggingMonitorMgmtBean mgmtBean, NdMgmtBeanPublisher mgmtCoordinator) {
        super((com.quarilix.server.management.NdMgmtBean) mgmtBean, mgmtCoordinator);
    }

    /**
     * Delete this Logging Monitor management Bean
     */
    @Override
    public void delete() {
        // This deletes the underlying bean. Nothing in this method unregisters the MBean.
        getNdBean().delete();
    }

    /**
     * Get the parent NdMgmtBean name of the Logging Monitor.
     *
     * @return String name of the parent mgmt bean of the service being managed.
     */
    public String getParentMgmtBeanName() {
        return getNdBean().getParentMgmtBeanName();
    }

    /**
     * Get the name used to identify the Logging Monitor.
     *
     * @return String name of the Logging Monitor.
     */
    public String getLoggerMonitorName() {
        return getNdBean().getLoggerMonitorName();
    }

    /**
     * Get logging log level.
     *
     * @return String value of the log level.
     */
    public String getLogLevel() {
        // The level comes back as a name string, as the bean reports it. setLogLevel takes the
        // same form.
        return getNdBean().getLogLevel();
    }

    /**
     * Get the logger name used for logging operations.
     *
     * @return String containing the logger name.
     */
    public String getLoggerName() {
        return getNdBean().getLoggerName();
    }

    /**
     * Get the enabled/disabled status of the Logging Monitor.
     *
     * @return boolean value of the enabled/disabled setting.
     */
    public boolean isEnabled() {
        return getNdBean().isEnabled();
    }


    /**
     * Set the logging log level.
     *
     * @param logLevelName String value of the log level
     */
    public void setLogLevel(String logLevelName) {
        // The level name is passed through unchecked. Whether it is valid is left to the bean.
        getNdBean().setLogLevel(logLevelName);
    }

    /**
     * Set the enabled/disabled status of the Logging Monitor.
     *
     * @param enabled boolean value of the enabled/disabled setting
     */
    public void setEnabled(boolean enabled) {
        getNdBean().setEnabled(enabled);
    }

    /*
     * Get the NdLoggingMonitorMgmtBean instance from the associated NdMgmtBean
     *
     * @return NdLoggingMonitorMgmtBean instance
     */
    protected NdLoggingMonitorMgmtBean getNdBean() {
        // Subclasses narrow this result further. The cast holds because every constructor accepts
        // only an NdLoggingMonitorMgmtBean.
        return (NdLoggingMonitorMgmtBean) getNdMgmtBean();
    }
}
