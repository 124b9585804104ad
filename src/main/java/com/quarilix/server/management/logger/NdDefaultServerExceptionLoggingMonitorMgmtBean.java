/*
 * Management bean for a server-wide exception logging monitor. The stack-trace switches come from
 * the base class. delete detaches the monitor as an exception listener from the server, and the
 * bean's name is built from the server description.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdManagedMonitoredServer;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.system.NdExceptionListener;

public class NdDefaultServerExceptionLoggingMonitorMgmtBean extends AbstractExceptionLoggingMonitorMgmtBean {
    public NdDefaultServerExceptionLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
    }

    @Override
    public void delete() {
        // The monitor must also be an NdExceptionListener and the server an
        // NdManagedMonitoredServer; otherwise delete fails with ClassCastException.
        NdExceptionListener exceptionListener = (NdExceptionListener) getLoggingMonitor();
        getManagedMonitoredServer().removeManagedNdExceptionListener(exceptionListener);
    }

    protected NdManagedMonitoredServer getManagedMonitoredServer() {
        return (NdManagedMonitoredServer) getServer();
    }

    @Override
    public String getBeanName() {
        // Shares the ExceptionLogMonitorFor message with the service-level exception bean; only
        // the description argument differs.
        return NdStrings.formatOne("ExceptionLogMonitorFor", getServer().getServerId().getDescription());
    }
}
