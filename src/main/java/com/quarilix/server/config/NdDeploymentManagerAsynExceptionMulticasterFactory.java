/*
 * Supplies the exception listener for deployment-manager asynchronous errors by casting whatever
 * the NdFactory superclass's newInstance() returns for the configured class name and arguments.
 */
package com.quarilix.server.config;

import com.quarilix.system.NdExceptionListener;

/**
 * Deployment manager async exception multicaster factory.
 * 
 */
public class NdDeploymentManagerAsynExceptionMulticasterFactory extends NdFactory {
   public NdDeploymentManagerAsynExceptionMulticasterFactory() {
      this(null);
   }
   
   public NdDeploymentManagerAsynExceptionMulticasterFactory(String className) {
      this(className, new Object[]{});
   }
   
   public NdDeploymentManagerAsynExceptionMulticasterFactory(String className, Object[] javaMethodArg) {
      // A null class name falls back to NdAsyncExceptionMulticaster, so both shorter constructors
      // give that default class with an empty argument array.
      super((className != null) ? className : "com.quarilix.system.NdAsyncExceptionMulticaster", javaMethodArg);
   }
   
  public NdExceptionListener newDeploymentManagerAsyncExceptionMulticaster() {
      return (NdExceptionListener) newInstance();
   }
}
