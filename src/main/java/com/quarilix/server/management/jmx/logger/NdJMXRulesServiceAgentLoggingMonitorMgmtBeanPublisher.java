package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;

/**
 * This class provides the JMX MBean implementation of the NdRulesServiceAgentLoggingMonitorMBean publisher functions
 */
public class NdJMXRulesServiceAgentLoggingMonitorMgmtBeanPublisher extends NdJMXLoggingMonitorMgmtBeanPublisher {
    /**
     * Constructor for NdJMXRulesServiceAgentLoggingMonitorMgmtBeanPublisher
     *
     * @param mgmtBean NdRulesServiceAgentLoggingMonitorMgmtBean to be published and registered
     */
    public NdJMXRulesServiceAgentLoggingMonitorMgmtBeanPublisher(NdLoggingMonitorMgmtBean mgmtBean) {

        // The MBean must be created after super returns, because it takes this publisher as its
        // coordinator.
        super(mgmtBean, null);

        // This installs the rules-agent MBean, so the extra logging flags are exposed through JMX.
        setJmxMgmt(new NdJMXRulesServiceAgentLoggingMonitorMgmt(mgmtBean, this));

    }
}
