/*
 * Defines a standard EventListener callback that receives deployment events as NdDeploymentEvent
 * objects.
 */
package com.quarilix.server.deploy.manager;

import java.util.EventListener;

public interface NdDeploymentListener extends EventListener {

    public void onDeploymentEvent(NdDeploymentEvent deploymentEvent);
    
}
