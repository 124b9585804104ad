package com.quarilix.server.deploy.manager;

/**
 * The interface for managing a list of 
 * deployment manager listeners and their events.
 */
public interface NdDeploymentManagerEventMulticaster extends NdDeploymentManagerListener
{
    /**
     * Adds a listener to this source's list of listeners.
     * 
     * @param listener the listener to add
     * @throws NdDeploymentManagerException
     */
    public void addNdDeploymentManagerListener(NdDeploymentManagerListener listener)
        throws NdDeploymentManagerException;

    /**
     * Removes a listener from this source's list of listeners.
     * 
     * @param listener the listener to remove
     * @throws NdDeploymentManagerException
     */
    public void removeNdDeploymentManagerListener(NdDeploymentManagerListener listener)
    throws NdDeploymentManagerException;
}
