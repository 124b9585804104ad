package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdExceptionLoggingMonitorMgmtBean;

/**
 * This class provides the JMX MBean implementation of the NdExceptionLoggingMonitorMBean publisher functions..
 */
public class NdJMXExceptionLoggingMonitorMgmtBeanPublisher extends NdJMXLoggingMonitorMgmtBeanPublisher {

    /**
     * Constructor for NdJMXExceptionLoggingMonitorMgmtBeanPublisher
     *
     * @param mgmtBean NdExceptionLoggingMonitorMgmtBean to be published and registered
     */
    public NdJMXExceptionLoggingMonitorMgmtBeanPublisher(NdExceptionLoggingMonitorMgmtBean mgmtBean) {
        // No MBean is passed yet, because it needs this publisher as its coordinator. It can only
        // be created once super has returned.
        super(mgmtBean, null);

        setJmxMgmt(new NdJMXExceptionLoggingMonitorMgmt(mgmtBean, this));
    }
}
