/*
 * Management bean for a service's print-event logging monitor, with client context id filtering
 * from the session base. delete removes the monitor as a print listener from the service's managed
 * monitored session, and getBeanName uses the service description.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServiceSessionPrintLoggingMonitorMgmtBean extends AbstractServiceSessionLoggingMonitorMgmtBean {
    public NdDefaultServiceSessionPrintLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(loggingMonitor, mgmtBeanPublisherFactory, server, service, mgmtBeanListId);
    }

    @Override
    public void delete() {
        NdServicePrintListener printListener = (NdServicePrintListener) getLoggingMonitor();
        // The monitor must be an NdServicePrintListener, and the session lookup requires the
        // service to be an NdLocalService.
        getManagedMonitoredServiceSession2().removeNdServicePrintListener(printListener);
    }

    @Override
    public String getBeanName() {
        return NdStrings.formatOne("ServicePrintLogMonitorFor", getService().getServiceId().getDescription());
    }
}
