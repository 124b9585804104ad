package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.jmx.NdJMXMgmtBeanPublisher;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;

/**
 * This class provides the JMX MBean implementation of the NdLoggingMonitorMgmtBeanPublisher functions..
 */
public class NdJMXLoggingMonitorMgmtBeanPublisher extends NdJMXMgmtBeanPublisher {


    // Prefix used to support the type name of the resource.
    static final String loggingMonitorPrefix = "LoggingMonitor.";


    /**
     * Constructor for NdJMXLoggingMonitorMgmtBeanPublisher
     *
     * @param mgmtBean NdLoggingMonitorMgmtBean to be published and registered
     */
    public NdJMXLoggingMonitorMgmtBeanPublisher(NdLoggingMonitorMgmtBean mgmtBean) {

        // A this() call must come first and cannot refer to this in its arguments. So the MBean is
        // created afterwards and attached with setJmxMgmt.
        this(mgmtBean, null);

        setJmxMgmt(new NdJMXLoggingMonitorMgmt(mgmtBean, this));

    }

    /**
     * Constructor for NdJMXLoggingMonitorMgmtBeanPublisher
     *
     * @param mgmtBean NdLoggingMonitorMgmtBean bean to be published and registered
     * @param jmxMgmt  NdJMXLoggingMonitorMgmt instance.
     */
    public NdJMXLoggingMonitorMgmtBeanPublisher(NdLoggingMonitorMgmtBean mgmtBean, NdJMXLoggingMonitorMgmt jmxMgmt) {

        // A null jmxMgmt is allowed, provided the subclass attaches one right after super returns.
        super((com.quarilix.server.management.NdMgmtBean) mgmtBean, jmxMgmt);

    }

    /**
     * @return String containing the default Bean Type Name of the resource.
     */
    protected String getDefaultBeanTypeName() {

        String loggerMonitorName = ((NdLoggingMonitorMgmtBean) getNdMgmtBean()).getLoggerMonitorName();

        // For a monitor named "Audit" this gives "LoggingMonitor.Audit". A null name gives
        // "LoggingMonitor.null".
        return loggingMonitorPrefix + loggerMonitorName;

    }


}
