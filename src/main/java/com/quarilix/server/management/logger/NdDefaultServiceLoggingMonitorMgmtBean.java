/*
 * Management bean for a monitor of service-level events on a single service. It adds no attributes
 * of its own. delete detaches the monitor from the service's listeners, and the bean is named
 * after the service.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdManagedMonitoredService;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServiceLoggingMonitorMgmtBean extends LoggingMonitorMgmtBeanBase {
    private final NdService service;

    public NdDefaultServiceLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
        this.service = service;
    }

    @Override
    public void delete() {
        // delete casts both objects: the monitor must implement NdServiceListener and the service
        // must be an NdManagedMonitoredService, or ClassCastException is thrown.
        NdServiceListener serviceListener = (NdServiceListener) getLoggingMonitor();
        getManagedMonitoredService().removeManagedNdServiceListener(serviceListener);
    }

    protected NdManagedMonitoredService getManagedMonitoredService() {
        return (NdManagedMonitoredService) service;
    }

    @Override
    public String getBeanName() {
        // The service description is the only argument of the ServiceAgentManagementLogMonitorFor
        // message.
        return NdStrings.formatOne("ServiceAgentManagementLogMonitorFor", this.service.getServiceId().getDescription());
    }
}
