package com.quarilix.server.deploy.com;

/**
 * The interface for receiving service events.
 */
public interface NdComServiceListener extends java.util.EventListener 
{
    /**
     * The method called when a service state changes.
     * @param event A service event.
     */
     public void onServiceEvent(NdComServiceEvent event);
}
