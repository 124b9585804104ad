/*
 * Base for management beans over a per-service session logging monitor. It keeps the service,
 * forwards the monitor's client context id filter list in both directions, and gives subclasses
 * typed access to the service's managed monitored session, interactive session and agent, which
 * their delete methods use to detach the monitor. Each of those lookups casts the stored service
 * to NdLocalService and passes null as its argument.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.logging.NdServiceSessionLoggingMonitorBase;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public abstract class AbstractServiceSessionLoggingMonitorMgmtBean extends LoggingMonitorMgmtBeanBase implements NdServiceSessionLoggingMonitorMgmtBean {
    /**
     * Kept as the general NdService type and cast only when a local-service view is needed.
     */
    private final NdService service;

    protected AbstractServiceSessionLoggingMonitorMgmtBean(NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, NdServer server, NdService service, String mgmtBeanListId) {
        super(server, loggingMonitor, mgmtBeanPublisherFactory, mgmtBeanListId);
        this.service = service;
    }

    @Override
    public String[] getClientContextIds() {
        return getServiceSessionLoggingMonitor().getClientContextId();
    }

    public void setClientContextIds(final String[] clientContextIds) {
        getServiceSessionLoggingMonitor().setClientContextId(clientContextIds);
    }

    /**
     * Reads one entry of the monitor's client context id list by index. No bounds check is done
     * here, so the valid range is whatever the monitor allows.
     */
    public String getClientContextId5(int ix0) {
        return getServiceSessionLoggingMonitor().getClientContextId(ix0);
    }

    public void setClientContextId3(int ix0, String clientContextId) {
        getServiceSessionLoggingMonitor().setClientContextId(ix0, clientContextId);
    }

    protected NdMonitoredServiceSession getManagedMonitoredServiceSession2() {
        return getLocalService().getManagedMonitoredServiceSession(null);
    }

    protected NdInteractiveServiceSession getManagedInteractiveServiceSession() {
        return getLocalService().getManagedIteractiveServiceSession(null);
    }

    protected NdMonitoredServiceAgent getManagedMonitoredServiceAgent2() {
        return getLocalService().getManagedMonitoredServiceAgent(null);
    }

    /**
     * Throws ClassCastException when the constructor was given a service that is not an
     * NdLocalService. All three managed session and agent lookups above depend on this cast.
     */
    private NdLocalService getLocalService() {
        return (NdLocalService) service;
    }

    protected NdService getService() {
        return service;
    }

    /**
     * Uses the same deferred cast as the service lookup, so a monitor of the wrong type surfaces
     * only on the first client context id call.
     */
    private NdServiceSessionLoggingMonitorBase getServiceSessionLoggingMonitor() {
        return (NdServiceSessionLoggingMonitorBase) getLoggingMonitor();
    }
}
