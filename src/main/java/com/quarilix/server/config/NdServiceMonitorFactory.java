package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceListener;

/**
 * <p> Factory used to instantiate <code>NdServiceListener</code>
 * objects.  </p>
 *
 * @see com.quarilix.server.base.NdServiceListener 
 */
public class NdServiceMonitorFactory extends NdFactory {

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = 8874713200432423081L;

  /**
   * <p> Constructs service monitor factory for monitoring services.
   * </p>
   *
   */
  public NdServiceMonitorFactory()  {

    this(null);
    
  }

  /**
   * <p> Constructs service monitor factory for monitoring services. This
   * factory is configured with the specified service monitor class instance.
   * </p>
   *
   * @param className service monitor class
   */
  public NdServiceMonitorFactory(String className)  {

    this(className, new Object[0]);
    
  }

  /**
   * <p> Constructs service monitor factory for monitoring services. This
   * factory is configured with the specified service monitor class and
   * parameters for monitor class instances. </p>
   *
   * @param className service monitor class
   *
   * @param params parameters passed to the monitor class object
   */
  public NdServiceMonitorFactory(String className, Object[] params)  {

    // A null class name selects the RMI service monitor base class.
    super(className != null ? className :
          "com.quarilix.server.deploy.rmi.NdRmiServiceMonitorBase",
          params);
    
  }

  /**
   * <p> Instantiates service monitor object used to monitor events of service
   * in server.  </p>
   *
   * @param server instance of server containing service to be monitored
   *
   * @param service instance of service whose events are to be monitored
   */
  public synchronized NdServiceListener newServiceMonitor(NdServer server, NdService
                                                   service) {
    // add server & service to constructor arguments
    Object[] origMethodArg = getJavaMethodArg();
    // Server and service go first, then the configured parameters. Two configured parameters give
    // server, service, p1, p2.
    Object[] newMethodArg = new Object[origMethodArg.length + 2];
    newMethodArg[0] = server;
    newMethodArg[1] = service;
    System.arraycopy(origMethodArg, 0, newMethodArg, 2, origMethodArg.length);
    setJavaMethodArg(newMethodArg);
    // construct object and restore arguments
    try {
      return (NdServiceListener) newInstance();
    } finally {
      // Restored even when construction throws, so the next call starts from the configured
      // parameters.
      setJavaMethodArg(origMethodArg);
    }

  }

} // class NdServiceMonitorFactory
