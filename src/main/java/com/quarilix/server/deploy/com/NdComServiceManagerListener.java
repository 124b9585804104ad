package com.quarilix.server.deploy.com;

/**
 * The interface for receiving service manager events.
 */
public interface NdComServiceManagerListener extends java.util.EventListener
{
    
    /**
     * The method called when a service manager state changes.
     * @param event A service manager event.
     */
    public void onServiceManagerEvent(NdComServiceManagerEvent event);
}
