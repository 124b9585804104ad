/*
 * Management bean for a monitor of session events on one service. It keeps its own service
 * reference, detaches the monitor from that service's session manager on delete, and names itself
 * after the service. It extends the plain base rather than the session base, so it offers no
 * client context id filtering.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServiceSessionManagerLoggingMonitorMgmtBean extends LoggingMonitorMgmtBeanBase {
    private final NdService service;

    public NdDefaultServiceSessionManagerLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
        this.service = service;
    }

    @Override
    public void delete() {
        NdServiceSessionListener serviceSessionListener = (NdServiceSessionListener) getLoggingMonitor();
        // The monitor must implement NdServiceSessionListener, or the cast throws
        // ClassCastException.
        getManagedMonitoredServiceSessionManager().removeNdServiceSessionListener(serviceSessionListener);
    }

    protected NdMonitoredServiceSessionManager getManagedMonitoredServiceSessionManager() {
        // Requires the service to be an NdLocalService. The session manager is fetched anew on
        // each call.
        return ((NdLocalService) service).getManagedMonitoredServiceSessionManager();
    }

    @Override
    public String getBeanName() {
        // The service description is the single argument of the
        // ServiceSessionManagementLogMonitorFor message.
        return NdStrings.formatOne("ServiceSessionManagementLogMonitorFor", this.service.getServiceId().getDescription());
    }
}
