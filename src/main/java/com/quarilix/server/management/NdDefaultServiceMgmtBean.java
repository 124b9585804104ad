/*
 * Exposes one local service to management: bean and server names, a state string, reset, stop and
 * abort requests, and agent counts read from the service's statistics. Most members downcast the
 * service or server to NdLocalService, NdManagedService or NdLocalServer, so they need a service
 * and server of those types.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdDefaultServiceMgmtBean
        extends NdDefaultServiceMgmtBeanRemoteDebuggingBase
        implements NdServiceMgmtBean {

    public NdDefaultServiceMgmtBean(NdServer server,
                                    NdService service,
                                    NdMgmtBeanPublisherFactory publisherFactory) {

        super(server, service, publisherFactory);
    }

    public String getBeanName() {
        // Joins the server id and service name with one space, so server id S1 and service Orders
        // give "S1 Orders".
        return getServerName() + " " + getServiceName();
    }

    public String getServerMgmtBeanName() {
        NdLocalServer server = (NdLocalServer) getServer();

        // Returns the full name of the server's own management bean, which ties this service bean
        // to its parent server bean.
        return ((NdMgmtBean) server.getServerMgmtBean()).getFullName();
    }

    public String getServerName() {
        return getServer().getServerId().toString();
    }

    public String getServiceName() {
        return getService().getServiceId().getServiceName();
    }

    /**
     * Any state code other than the NdLocalService STATE_ constants is reported as the UNKNOWN
     * string.
     */
    public String getServiceState() {
        String state = NdStrings.getString("UNKNOWN");

        // Labels come from NdStrings by key, so the returned text depends on the loaded resource
        // strings, not on the constant names.
        switch (((NdLocalService) getService()).getServiceState()) {
            case NdLocalService.STATE_INITIALIZING:
                state = NdStrings.getString("Initializing");
                break;
            case NdLocalService.STATE_ACTIVE:
                state = NdStrings.getString("Active");
                break;
            case NdLocalService.STATE_INACTIVE:
                state = NdStrings.getString("Inactive");
                break;
            case NdLocalService.STATE_RESETTING:
                state = NdStrings.getString("Resetting");
                break;
            case NdLocalService.STATE_SHUTTING_DOWN:
                state = NdStrings.getString("ShuttingDown");
                break;
        }

        return state;
    }

    /**
     * No exception is caught here, so whatever resetService throws reaches the caller unchanged.
     */
    public void requestReset() {
        ((NdLocalService) getService()).resetService();
    }

    public void requestStop() {
        // The checked NdServiceException becomes an unchecked NdWrappedRuntimeException with the
        // localized StopFailed message and the original cause.
        try {
            ((NdLocalService) getService()).stopService();
        } catch (NdServiceException e) {
            String message = NdStrings.getString("StopFailed");

            throw new NdWrappedRuntimeException(message, e);
        }
    }

    public void requestAbort() {
        // Wrapped the same way as requestStop, using the AbortFailed message.
        try {
            ((NdLocalService) getService()).abortService();
        } catch (NdServiceException e) {
            String message = NdStrings.getString("AbortFailed");

            throw new NdWrappedRuntimeException(message, e);
        }
    }

    public int getNumFreeAgents() {
        return ((NdManagedService) getService()).getStatistics().getNumFreeAgents();
    }

    public int getNumExecutingAgents() {
        return ((NdManagedService) getService()).getStatistics().getNumExecutingAgents();
    }

    public int getNumPooledAgents() {
        // The pooled count is read from the statistics' getNumAgents.
        return ((NdManagedService) getService()).getStatistics().getNumAgents();
    }

}
