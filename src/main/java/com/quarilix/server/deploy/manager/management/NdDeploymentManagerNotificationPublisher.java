/*
 * Contract for publishing deployment manager notifications of two kinds, ordinary events and
 * exception events, each with a type string and a description string given as constants.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.system.NdExceptionEvent;

public interface NdDeploymentManagerNotificationPublisher {
    /**
     * For each kind, the type and description constants hold the same text, so they differ only in
     * the role they fill.
     */
    public static final String TYPE_DEPLOYMENT_MANAGER_EVENT =
            "Deployment Manager Event";

    public static final String DESC_DEPLOYMENT_MANAGER_EVENT =
            "Deployment Manager Event";

    public static final String TYPE_EXCEPTION_EVENT =
            "Deployment Manager Exception Event";

    public static final String DESC_EXCEPTION_EVENT =
            "Deployment Manager Exception Event";

    public void sendDeploymentManagerNotification(String message,
                                                         NdDeploymentManagerEvent dmEvent);

    public void sendExceptionNotification(String message,
                                                 NdExceptionEvent exceptionEvent);
}
