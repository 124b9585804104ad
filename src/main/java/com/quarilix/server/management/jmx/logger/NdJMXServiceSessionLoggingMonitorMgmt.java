package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;
import com.quarilix.server.management.logger.NdServiceSessionLoggingMonitorMgmtBean;

/**
 * This class provides the JMX implementation of a NdServiceSessionLoggingMonitorMgmt MBean.
 */
public class NdJMXServiceSessionLoggingMonitorMgmt extends NdJMXLoggingMonitorMgmt
        implements NdJMXServiceSessionLoggingMonitorMgmtMBean {


    /**
     * Constructor for NdJMXServiceSessionLoggingMonitorMgmt
     *
     * @param mgmtBean NdServiceSessionLoggingMonitorMgmtBean instance.
     */
    public NdJMXServiceSessionLoggingMonitorMgmt(NdLoggingMonitorMgmtBean mgmtBean) {
        this(mgmtBean, null);
    }

    /**
     * Constructor for NdJMXServiceSessionLoggingMonitorMgmt
     *
     * @param mgmtBean        NdServiceSessionLoggingMonitorMgmtBean instance
     * @param mgmtCoordinator NdMgmtBeanPublisher instance
     */
    public NdJMXServiceSessionLoggingMonitorMgmt(NdLoggingMonitorMgmtBean mgmtBean, NdMgmtBeanPublisher mgmtCoordinator) {
        // The cast in getServiceSessionLoggingMonitorBean needs the bean to be an
        // NdServiceSessionLoggingMonitorMgmtBean, although this parameter accepts any logging
        // monitor bean.
        super(mgmtBean, mgmtCoordinator);
    }

    /**
     * Gets the client context Ids used by the loggers to identify a service
     * session in the log messages.
     *
     * @return Array of Strings containing the client context IDs
     */
    public String[] getClientContextIds() {
        // The IDs are read-only here. No setter is exposed, so the list can only change through
        // the bean.
        return getServiceSessionLoggingMonitorBean().getClientContextIds();
    }

    /*
    * Gets the NdServiceSessionLoggingMonitorMgmtBean instance from the super
    *
    * @return NdServiceSessionLoggingMonitorMgmtBean instance
    */
    private NdServiceSessionLoggingMonitorMgmtBean getServiceSessionLoggingMonitorBean() {
        // This narrows the superclass cast further. A general logging monitor bean passed to the
        // constructor fails here with ClassCastException.
        return (NdServiceSessionLoggingMonitorMgmtBean) super.getNdBean();
    }
}
