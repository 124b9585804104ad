package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.system.NdExceptionListener;

/**
 * <p> Factory used to construct runtime exception monitor objects for
 * services.  </p>
 *
 * @see com.quarilix.system.NdExceptionListener
 */
public class NdServiceExceptionMonitorFactory extends NdFactory {

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = -5626946734376741370L;

  /**
   * <p> Constructs service exception monitor factory for instantiating
   * default service exception monitor.  </p>
   *
   */
  public NdServiceExceptionMonitorFactory() {

    // Null falls through to the default exception listener class.
    this(null);

  }

  /**
   * <p> Constructs service exception monitor factory for the given class.
   * </p>
   *
   * @param className name of service exception monitor class
   */
  public NdServiceExceptionMonitorFactory(String className) {

    this(className, new Object[0]);

  }

  /**
   * <p>  Constructs service exception monitor factory for the given class
   * and additional parameters.  </p>
   *
   * @param className name of service exception monitor class
   *
   * @param params additional parameters to exception monitor
   */
  public NdServiceExceptionMonitorFactory(String className, Object[] params) {

    // A null class name selects the default exception listener.
    super(className != null ?
          className :
          "com.quarilix.system.NdDefaultExceptionListener",
          params);

  }

  /**
   * <p> Constructs new exception monitor for given service. </p>
   *
   * @param server server hosting service
   *
   * @param service service associated with monitor
   *
   * @return constructed exception monitor
   *
   * @exception NdServerRuntimeException if problem occurred while attempting to
   *     construct new monitor
   */
  public synchronized NdExceptionListener newServiceExceptionMonitor(NdServer server,
                                                    NdService service) {
    // prepend server & service to method arg
    Object[] origMethodArg = getJavaMethodArg();
    // Server and service go before the configured parameters. For example, one configured
    // parameter gives an array of three: server, service, p1.
    Object[] newMethodArg = new Object[origMethodArg.length + 2];
    newMethodArg[0] = server;
    newMethodArg[1] = service;
    System.arraycopy(origMethodArg, 0, newMethodArg, 2, origMethodArg.length);
    setJavaMethodArg(newMethodArg);
    // create object and restore arg
    try {
      return (NdExceptionListener) newInstance();
    } finally {
      // Restored even when construction throws, so later calls see only the configured parameters.
      setJavaMethodArg(origMethodArg);
    }

  }

} // class NdServiceExceptionMonitorFactory
