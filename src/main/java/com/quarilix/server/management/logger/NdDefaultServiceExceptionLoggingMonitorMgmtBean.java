/*
 * Management bean for one service's exception logging monitor. It adds a service reference to the
 * stack-trace switches of the abstract exception bean. delete removes the monitor from that
 * service's exception listeners, and getBeanName names the bean after the service.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdManagedMonitoredService;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.system.NdExceptionListener;

public class NdDefaultServiceExceptionLoggingMonitorMgmtBean extends AbstractExceptionLoggingMonitorMgmtBean {
    /**
     * Held here because the base class knows only the server.
     */
    private final NdService service;

    public NdDefaultServiceExceptionLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
        this.service = service;
    }

    @Override
    public void delete() {
        NdExceptionListener exceptionListener = (NdExceptionListener) getLoggingMonitor();
        // Requires the service to be an NdManagedMonitoredService and the monitor an
        // NdExceptionListener; a mismatch in either throws ClassCastException.
        getManagedMonitoredService().removeManagedNdExceptionListener(exceptionListener);
    }

    protected NdManagedMonitoredService getManagedMonitoredService() {
        return (NdManagedMonitoredService) service;
    }

    @Override
    public String getBeanName() {
        // Uses the same message id as the server-level exception bean, filled with the service
        // description instead of the server description.
        return NdStrings.formatOne("ExceptionLogMonitorFor", service.getServiceId().getDescription());
    }
}
