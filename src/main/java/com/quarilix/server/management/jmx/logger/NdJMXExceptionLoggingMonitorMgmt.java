package com.quarilix.server.management.jmx.logger;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.logger.NdExceptionLoggingMonitorMgmtBean;

/**
 * This class provides the JMX implementation of a NdExceptionLoggingMonitorMgmt MBean.
 */
public class NdJMXExceptionLoggingMonitorMgmt extends NdJMXLoggingMonitorMgmt
        implements NdJMXExceptionLoggingMonitorMgmtMBean {


    /**
     * Constructor for NdJMXExceptionLoggingMonitorMgmt
     *
     * @param mgmtBean NdExceptionLoggingMonitorMgmtBean instance.
     */
    public NdJMXExceptionLoggingMonitorMgmt(NdExceptionLoggingMonitorMgmtBean mgmtBean) {
        // This creates the MBean without a publisher. The publisher class uses the two-argument
        // form and passes itself.
        this(mgmtBean, null);
    }

    /**
     * Constructor for NdJMXExceptionLoggingMonitorMgmt
     *
     * @param mgmtBean               NdExceptionLoggingMonitorMgmtBean instance
     * @param coordinatorBeanUnknown NdMgmtBeanPublisher instance
     */
    public NdJMXExceptionLoggingMonitorMgmt(NdExceptionLoggingMonitorMgmtBean mgmtBean, NdMgmtBeanPublisher coordinatorBeanUnknown) {
        // The bean type is narrowed by this parameter. getExceptionLoggingMonitorBean depends on
        // it.
        super(mgmtBean, coordinatorBeanUnknown);
    }

    /**
     * Gets the include stack trace in log message value.
     *
     * @return boolean value of the include stack trace in log message value
     */
    public boolean isIncludeStackTraceInLogMessage() {
        // This is read through the narrowing cast below on every call, so nothing is cached here.
        return getExceptionLoggingMonitorBean().isIncludeStackTraceInLogMessage();
    }

    /**
     * Set the include stack trace in log message value.
     *
     * @param includeStackTrace boolean value of the include stack trace in log mesage value
     */
    public void setIncludeStackTraceInLogMessage(boolean includeStackTrace) {
        getExceptionLoggingMonitorBean().setIncludeStackTraceInLogMessage(includeStackTrace);
    }

    /**
     * Gets the include all stack traces in log message value.
     *
     * @return boolean value of the include all stack traces in log message value
     */
    public boolean isIncludeAllStackTracesInLogMessage() {
        return getExceptionLoggingMonitorBean().isIncludeAllStackTracesInLogMessage();
    }

    /**
     * Set the include all stack traces in log message value.
     *
     * @param includeStackTrace boolean value of the include all stack traces in log mesage value
     */
    public void setIncludeAllStackTracesInLogMessage(boolean includeStackTrace) {
        // Only the flag is forwarded. How it combines with the single-trace setting above is
        // decided by the bean.
        getExceptionLoggingMonitorBean().setIncludeAllStackTracesInLogMessage(includeStackTrace);
    }

    /*
    * Get the NdExceptionLoggingMonitorMgmtBean instance from the super
    *
    * @return NdExceptionLoggingMonitorMgmtBean instance
    */
    private NdExceptionLoggingMonitorMgmtBean getExceptionLoggingMonitorBean() {
        // The superclass cast yields a general logging monitor bean, and this narrows it further.
        // The cast is kept from failing only by the constructor's parameter type.
        return (NdExceptionLoggingMonitorMgmtBean) super.getNdBean();
    }
}
