package com.quarilix.server.deploy.manager;

import java.util.EventListener;

/**
 * <p>
 * The interface for receiving notifications of deployment events.
 * </p>
 */
public interface NdDeploymentManagerListener extends EventListener
{
    /**
     * Called when a new deployment manager event occurs.
     */
    public void onDeploymentManagerEvent(NdDeploymentManagerEvent e);
}
