/*
 * Management bean for a service's user-defined event logging monitor, with client context id
 * filtering from the session base. delete detaches the monitor from the service's managed
 * monitored session, and the bean name uses the service description.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServiceUserDefinedEventLoggingMonitorMgmtBean extends AbstractServiceSessionLoggingMonitorMgmtBean {
    public NdDefaultServiceUserDefinedEventLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(loggingMonitor, mgmtBeanPublisherFactory, server, service, mgmtBeanListId);
    }

    @Override
    public void delete() {
        NdServiceUserDefinedEventListener printListener = (NdServiceUserDefinedEventListener) getLoggingMonitor();
        // Removes the monitor, cast to NdServiceUserDefinedEventListener, from the same managed
        // monitored session that the print bean uses, so the service must be an NdLocalService.
        getManagedMonitoredServiceSession2().removeNdServiceUserDefinedEventListener(printListener);
    }

    @Override
    public String getBeanName() {
        // The service description fills the ServiceUserDefinedEventLogMonitorFor message.
        return NdStrings.formatOne("ServiceUserDefinedEventLogMonitorFor", getService().getServiceId().getDescription());
    }
}
