package com.quarilix.server.deploy.manager;

/**
 *   The interface to be implemented by the listeners
 *   to listen to the rules project loader event
 */

public interface NdRulesProjectLoaderListener
{
   /**
    * Receives every kind of loader event; getEventType tells success, error and removed server
    * apart.
    */
   void onRulesProjectLoaderEvent(NdRulesProjectLoaderEvent event);
}
