package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;

/**
 * This class provides the JMX MBean implementation of the NdServiceSessionLoggingMonitorMBean publisher functions
 */
public class NdJMXServiceSessionLoggingMonitorMgmtBeanPublisher extends NdJMXLoggingMonitorMgmtBeanPublisher {

    /**
     * Constructor for NdJMXServiceSessionLoggingMonitorMgmtBeanPublisher
     *
     * @param mgmtBean NdServiceSessionLoggingMonitorMgmtBean to be published and registered
     */
    public NdJMXServiceSessionLoggingMonitorMgmtBeanPublisher(NdLoggingMonitorMgmtBean mgmtBean) {

        // The MBean must be created after super returns, because it takes this publisher as its
        // coordinator.
        super(mgmtBean, null);

        // This installs the session MBean, so the client context IDs are exposed through JMX.
        setJmxMgmt(new NdJMXServiceSessionLoggingMonitorMgmt(mgmtBean, this));

    }
}
