/*
 * Builds exception listeners from a configurable class name, falling back to a multicaster class
 * in the local package when none is given. The create method prepends the service and two
 * listeners to the factory's stored argument array, calls the inherited newInstance, then puts the
 * stored array back.
 */
package com.quarilix.server.config;

import com.quarilix.server.base.NdService;
import com.quarilix.system.NdExceptionListener;

public class NdServiceRuntimeExceptionMulticasterFactory extends NdFactory {

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = 2415538917593789642L;

  public NdServiceRuntimeExceptionMulticasterFactory() {

    this(null);

  }


  public NdServiceRuntimeExceptionMulticasterFactory(String className) {

    this(className, new Object[0]);

  }

  /**
   * A null className selects the default class, and params pass to the superclass unchanged.
   */
  public NdServiceRuntimeExceptionMulticasterFactory(String className,
                                                     Object[] params) {

      super(className != null ? className :
            "com.quarilix.server.local." +
            "NdServiceExceptionMulticaster",
            params);

  }

  /**
   * Synchronized so that concurrent calls on one factory cannot see each other's temporarily
   * swapped argument array.
   */
  public synchronized NdExceptionListener newServiceRuntimeExceptionMulticaster(NdService
                                                              service,
                                                              NdExceptionListener
                                                              listener1,
                                                              NdExceptionListener
                                                              listener2) {
    // put service, listeners before params
    Object[] origMethodArgs = getJavaMethodArg();
    // Example: with two stored params, the new array holds five entries: service, listener1,
    // listener2, then the two params.
    Object[] newMethodArgs = new Object[origMethodArgs.length + 3];
    newMethodArgs[0] = service;
    newMethodArgs[1] = listener1;
    newMethodArgs[2] = listener2;
    System.arraycopy(origMethodArgs, 0, newMethodArgs, 3,
                     origMethodArgs.length);
    setJavaMethodArg(newMethodArgs);
    // construct exception multicaster & restore method arguments
    try {
      return (NdExceptionListener) newInstance();
    } finally {
      // Runs even when newInstance throws, so a failed construction does not leave the three extra
      // arguments in the stored array for later calls.
      setJavaMethodArg(origMethodArgs);
    }

  }

} // class NdServiceRuntimeExceptionMulticasterFactory
