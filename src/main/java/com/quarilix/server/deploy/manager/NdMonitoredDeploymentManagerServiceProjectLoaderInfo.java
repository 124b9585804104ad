package com.quarilix.server.deploy.manager;

import com.quarilix.system.NdExceptionListener;

/**
 * Loader info whose project loading can be followed through a rules project loader listener and an
 * exception listener.
 */
public interface NdMonitoredDeploymentManagerServiceProjectLoaderInfo
{
   /**
    *  Set the rules project loader listener
    *
    *  @param projectLoaderListener the listener listening to rules project loader event
    */

   void setRulesProjectLoaderListener(NdRulesProjectLoaderListener projectLoaderListener);

   /**
    *  Get the rules project loader listener that we are registered to
    *
    *  @return rulesProjectLoaderListener
    */

   NdRulesProjectLoaderListener getRulesProjectLoaderListener();

   /** 
    *  Set up the exception listener
    *
    *  @param exceptionListener the exception listener to listen for exceptions
    */

   void setExceptionListener(NdExceptionListener exceptionListener);
}
