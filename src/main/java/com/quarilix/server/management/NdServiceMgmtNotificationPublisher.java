/*
 * Declares the service-level notification publisher, adding one service event category to the
 * exception notifications it extends; its TYPE and DESC strings are equal.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServiceEvent;

public interface NdServiceMgmtNotificationPublisher extends NdExceptionNotificationPublisher {
    public final static String TYPE_SERVICE = "Service Events";
    public final static String DESC_SERVICE = "Service Events";

    public void sendServiceNotification(String message, NdServiceEvent serviceEvent);
}
