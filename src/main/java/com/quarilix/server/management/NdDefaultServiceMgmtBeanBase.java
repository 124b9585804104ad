/*
 * Base for service management beans that turn service events into notifications. onServiceEvent
 * drops every event while notification is disabled, which is the initial state. Otherwise it runs
 * the event through an optional filter and sends accepted events as text through the publisher,
 * which must be an NdServiceMgmtNotificationPublisher. The filter factory and the enabled flag are
 * set through the config setters.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdServiceMgmtBeanConfig;
import com.quarilix.server.util.NdEventFilter;
import com.quarilix.system.NdExceptionEvent;

import java.util.EventObject;

public abstract class NdDefaultServiceMgmtBeanBase
        extends NdLoggingMonitorMgmtMgmtBeanBase
        implements NdServiceListener, NdServiceMgmtBean,
        NdServiceMgmtBeanConfig {

    private NdService service;
    private NdEventFilterFactory serviceNotificationFilterFactory;
    private NdEventFilter eventFilter;
    private boolean serviceNotificationEnabled;

    public NdDefaultServiceMgmtBeanBase(NdServer server,
                                        NdService service,
                                        NdMgmtBeanPublisherFactory publisherFactory) {

        super(server, publisherFactory);
        this.service = service;
    }

    public void onServiceEvent(NdServiceEvent event) {

        if (!serviceNotificationEnabled) {
            return;
        }

        if (isServiceEventAccepted(event)) {
            // The text has the form type:message, so type T with message M gives "T:M".
            StringBuffer buffer = new StringBuffer(event.getTypeString());
            buffer.append(":" + event.getMessage());

            sendServiceNotification(buffer.toString(), event);
        }
    }

    protected boolean isServiceEventAccepted(EventObject event) {

        boolean accepted = true;

        // The filter is built once, on the first check after a factory is set, and then cached.
        // Setting another factory later does not replace a filter that has already been built.
        if (eventFilter == null && serviceNotificationFilterFactory != null) {
            eventFilter = serviceNotificationFilterFactory.newEventFilter();
        }

        // With neither a factory nor a filter, every event is accepted.
        if (eventFilter != null) {
            accepted = eventFilter.isEventEnabled(event);
        }

        return accepted;
    }

    /**
     * The cast throws ClassCastException if the publisher is of another type. The same holds for
     * sendExceptionNotification.
     */
    protected void sendServiceNotification(String message, NdServiceEvent event) {
        ((NdServiceMgmtNotificationPublisher) getPublisher()).sendServiceNotification(message, event);
    }

    protected void sendExceptionNotification(String message,
                                             NdExceptionEvent event) {
        ((NdServiceMgmtNotificationPublisher) getPublisher()).sendExceptionNotification(message, event);
    }

    public NdService getService() {
        return service;
    }

    public NdEventFilterFactory getServiceNotificationFilterFactory() {
        return serviceNotificationFilterFactory;
    }

    public void setServiceNotificationFilterFactory(NdEventFilterFactory factory) {
        serviceNotificationFilterFactory = factory;
    }

    public boolean isServiceNotificationEnabled() {
        return serviceNotificationEnabled;
    }

    public void setServiceNotificationEnabled(boolean serviceNotificationEnabled) {
        this.serviceNotificationEnabled = serviceNotificationEnabled;
    }

}
