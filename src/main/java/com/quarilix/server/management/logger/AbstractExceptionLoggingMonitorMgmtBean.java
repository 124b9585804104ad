/*
 * Exposes an exception logging monitor's two stack-trace switches as management bean attributes
 * and leaves deletion and naming to subclasses. Each accessor reads or writes straight through to
 * the monitor held by the base class. Changes therefore apply to the live monitor, and no copy of
 * the switches is kept here.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.logging.NdExceptionLoggingMonitor;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public abstract class AbstractExceptionLoggingMonitorMgmtBean extends LoggingMonitorMgmtBeanBase implements NdExceptionLoggingMonitorMgmtBean {
    protected AbstractExceptionLoggingMonitorMgmtBean(NdServer server, NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
    }

    @Override
    public boolean isIncludeStackTraceInLogMessage() {
        return getExceptionLoggingMonitor().isIncludeStackTraceInLogMessage();
    }

    @Override
    public void setIncludeStackTraceInLogMessage(boolean enabled) {
        getExceptionLoggingMonitor().setIncludeStackTraceInLogMessage(enabled);
    }

    @Override
    public boolean isIncludeAllStackTracesInLogMessage() {
        // The bean's plural StackTraces attribute maps onto the monitor's singular StackTrace
        // methods.
        return getExceptionLoggingMonitor().isIncludeAllStackTraceInLogMessage();
    }

    @Override
    public void setIncludeAllStackTracesInLogMessage(boolean enabled) {
        getExceptionLoggingMonitor().setIncludeAllStackTraceInLogMessage(enabled);
    }

    /**
     * The cast runs on every call. A subclass built with a monitor that is not an
     * NdExceptionLoggingMonitor therefore fails with ClassCastException only when an attribute is
     * first read or written.
     */
    protected NdExceptionLoggingMonitor getExceptionLoggingMonitor() {
        return (NdExceptionLoggingMonitor) super.getLoggingMonitor();
    }
}
