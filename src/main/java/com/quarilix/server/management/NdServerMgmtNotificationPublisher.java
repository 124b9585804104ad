/*
 * Declares the server-level notification publisher, adding service manager and server management
 * categories to the exception notifications it extends. Each category has equal TYPE and DESC
 * strings and one send method taking a message and its event.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServerManagementEvent;
import com.quarilix.server.base.NdServiceManagerEvent;

public interface NdServerMgmtNotificationPublisher extends NdExceptionNotificationPublisher {
    public final static String TYPE_SERVER_MGMT = "Server Management Events";
    public final static String DESC_SERVER_MGMT = "Server Management Events";

    public final static String TYPE_SERVICE_MANAGER = "Service Manager Events";
    public final static String DESC_SERVICE_MANAGER = "Service Manager Events";

    /**
     * Each send method matches the TYPE constant of its category by name.
     */
    public void sendServiceManagerNotification(String message, NdServiceManagerEvent serviceManagerEvent);
    public void sendServerMgmtNotification(String message, NdServerManagementEvent serverManagementEvent);
}
