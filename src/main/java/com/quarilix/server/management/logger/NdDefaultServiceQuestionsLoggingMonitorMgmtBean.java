/*
 * Management bean for a service's questions logging monitor, with client context id filtering
 * inherited from the session base. delete detaches the monitor from the service's managed
 * interactive session, and the bean name uses the service description.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultServiceQuestionsLoggingMonitorMgmtBean extends AbstractServiceSessionLoggingMonitorMgmtBean {
    public NdDefaultServiceQuestionsLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(loggingMonitor, mgmtBeanPublisherFactory, server, service, mgmtBeanListId);
    }

    @Override
    public void delete() {
        NdServiceQuestionsListener listener = (NdServiceQuestionsListener) getLoggingMonitor();
        // Removal goes through the interactive session, not the monitored session used by the
        // print and user-defined event beans. The monitor must implement
        // NdServiceQuestionsListener for the cast.
        getManagedInteractiveServiceSession().removeNdServiceQuestionsListener(listener);
    }

    @Override
    public String getBeanName() {
        // The service description is the single argument of the ServiceQuestionsLogMonitorFor
        // message.
        return NdStrings.formatOne("ServiceQuestionsLogMonitorFor", getService().getServiceId().getDescription());
    }
}
