/*
 * Management bean for a monitor of the server's service manager events. delete reaches the service
 * manager through the server and removes the monitor from its listeners. The bean is named after
 * the server rather than after any one service.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServiceManagerLoggingMonitorMgmtBean extends LoggingMonitorMgmtBeanBase {
    public NdDefaultServiceManagerLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
    }

    @Override
    public void delete() {
        // The monitor must implement NdServiceManagerListener for this cast to succeed.
        NdServiceManagerListener serviceManagerListener = (NdServiceManagerListener) getLoggingMonitor();
        getManagedMonitoredServiceManager2().removeNdServiceManagerListener(serviceManagerListener);
    }

    protected NdMonitoredServiceManager getManagedMonitoredServiceManager2() {
        // The server given to the constructor must be an NdLocalServer, because the service
        // manager is reached only through that type. The manager is looked up again on each call
        // rather than cached.
        return ((NdLocalServer) getServer()).getManagedMonitoredServiceManager();
    }

    @Override
    public String getBeanName() {
        // The server description is the single argument of the ServiceManagementLogMonitorFor
        // message.
        return NdStrings.formatOne("ServiceManagementLogMonitorFor", getServer().getServerId().getDescription());
    }
}
