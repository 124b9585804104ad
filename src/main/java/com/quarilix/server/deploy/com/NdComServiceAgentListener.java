package com.quarilix.server.deploy.com;

/**
 * The interface for receiving Blaze Service Agent events.
 */
public interface NdComServiceAgentListener extends java.util.EventListener
{
    /**
     * The method called when a service agent state changes.
     * @param event A service agent event.
     */
     public void onServiceAgentEvent(NdComServiceAgentEvent event);
 }
