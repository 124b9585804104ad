package com.quarilix.server.deploy.com;

/**
 * The interface for receiving Blaze Service Print events.
 */
public interface NdComServicePrintListener extends java.util.EventListener
{

    /**
     * The method called when a service prints to the standard error and output.
     * @param event A service print event.
     */
     public void onServicePrintEvent(NdComServicePrintEvent event);
 }
