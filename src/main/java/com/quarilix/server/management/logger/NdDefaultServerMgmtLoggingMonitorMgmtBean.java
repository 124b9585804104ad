/*
 * Management bean for a monitor of server management events, with no attributes beyond those of
 * the base class. delete removes the monitor from the server's management listeners, and
 * getBeanName labels the bean with the server description.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdManagedMonitoredServer;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServerMgmtLoggingMonitorMgmtBean extends LoggingMonitorMgmtBeanBase {

    public NdDefaultServerMgmtLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
    }

    @Override
    public void delete() {
        // Both the monitor and the server are cast here. A monitor that is not an
        // NdServerManagementListener, or a server that is not an NdManagedMonitoredServer, makes
        // delete throw ClassCastException.
        NdServerManagementListener serverListener = (NdServerManagementListener) getLoggingMonitor();
        getManagedMonitoredServer().removeManagedNdServerManagementListener(serverListener);
    }

    protected NdManagedMonitoredServer getManagedMonitoredServer() {
        return (NdManagedMonitoredServer) getServer();
    }

    @Override
    public String getBeanName() {
        // The server description is the only argument of the ServerManagementLogMonitorFor
        // message.
        return NdStrings.formatOne("ServerManagementLogMonitorFor", getServer().getServerId().getDescription());
    }
}
