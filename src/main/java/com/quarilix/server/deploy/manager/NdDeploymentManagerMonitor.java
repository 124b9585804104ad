package com.quarilix.server.deploy.manager;

/**
 * A deployment manager listener created by a configured NdDeploymentManagerMonitorFactory. The
 * deployment manager tracks, subscribes and starts each one, and unsubscribes it on shutdown.
 */
public interface NdDeploymentManagerMonitor extends NdDeploymentManagerListener
{
}
