package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceManagerListener;

/**
 * <p> Factory used to instantiate <code>NdServiceManagerListener</code> objects.
 * </p>
 *
 * @see NdServiceManagerListener 
 */
public class NdServiceManagerMonitorFactory extends NdFactory {

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = -3573508634577082488L;

  /**
   * <p> Constructs service manager monitor factory for stock service manager
   * monitor type. </p>
   *
   */
  public NdServiceManagerMonitorFactory() {

    this(null); // stock service manager monitor class name

  }

  /**
   * <p> Constructs service manager monitor factory for given service manager
   * monitor type. </p>
   *
   * @param className name of service manager monitor class
   */
  public NdServiceManagerMonitorFactory(String className) {

    this(className, new Object[0]);

  }

  /**
   * <p> Constructs service manager monitor factory for given service manager
   * monitor type and parameters. </p>
   *
   * @param className name of service manager monitor class
   *
   * @param params additional parameters passed to the service manager monitor
   */
  public NdServiceManagerMonitorFactory(String className, Object[] params) {

    // A null class name selects the RMI service manager monitor base class.
    super(className != null ? className :
          "com.quarilix.server.deploy.rmi.NdRmiServiceManagerMonitorBase",
          params);

  }

  /**
   * <p> Constructs new service manager monitor with given server instance and
   * parameters set for this service manager monitor factory. </p>
   *
   * @param server instance of server to be monitored
   */
  public synchronized NdServiceManagerListener newServiceManagerMonitor(NdServer server) {

    // put server as first method arg
    Object[] origMethodArg = getJavaMethodArg();
    // The server is the single prepended argument. With no configured parameters the array holds
    // just the server.
    Object[] newMethodArg = new Object[origMethodArg.length + 1];
    newMethodArg[0] = server;
    System.arraycopy(origMethodArg, 0, newMethodArg, 1, origMethodArg.length);
    setJavaMethodArg(newMethodArg);
    // construct service manager monitor object and restore method args
    try {
      return (NdServiceManagerListener) newInstance();
    } finally {
      // Restored in finally, so a failed construction leaves the configured parameters as they
      // were.
      setJavaMethodArg(origMethodArg);
    }

  }

} // class NdServiceManagerMonitorFactory
