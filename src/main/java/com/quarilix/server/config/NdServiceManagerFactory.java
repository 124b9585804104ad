package com.quarilix.server.config;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceManager;

/**
 * <p> Factory used to instantiate <code>NdServiceManager</code> objects.
 * </p>
 *
 * @see com.quarilix.server.base.NdServiceManager 
 */
public class NdServiceManagerFactory extends NdFactory {

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = -630038500965234712L;

  /**
   * <p> Constructs service manager factory for stock service manager type.
   * </p>
   *
   */
  public NdServiceManagerFactory() {

    this(null); // stock service manager class name

  }

  /**
   * <p> Constructs service manager factory for service managers of given class.
   * </p>
   *
   * @param className name of service manager class
   */
  public NdServiceManagerFactory(String className) {

    this(className, new Object[0]);

  }

  /**
   * <p> Constructs service manager factory for service managers of given class,
   * using additional parameters . </p>
   *
   * @param className name of service manager class
   *
   * @param params parameters passed to the service manager
   */
  public NdServiceManagerFactory(String className, Object[] params) {

    // A null class name selects the local service manager implementation.
    super(className != null ? className :
          "com.quarilix.server.local.NdLocalServiceManager",
          params);

  }

  /**
   * <p> Creates new service manager with given server ID.  </p>
   *
   * @param serverId server ID passed to the service manager
   */
  public synchronized NdServiceManager newServiceManager(NdServerId serverId) {

    // put server Id as first method arg
    Object[] origMethodArg = getJavaMethodArg();
    // Only the server ID is prepended. With two configured parameters the array is serverId, p1,
    // p2.
    Object[] newMethodArg = new Object[origMethodArg.length + 1];
    newMethodArg[0] = serverId;
    System.arraycopy(origMethodArg, 0, newMethodArg, 1, origMethodArg.length);
    setJavaMethodArg(newMethodArg);
    // construct service manager object and restore method args
    try {
      return (NdServiceManager) newInstance();
    } finally {
      // Restored even when construction throws, so the server ID does not stay in the stored
      // arguments.
      setJavaMethodArg(origMethodArg);
    }

  }

} // class NdServiceManagerFactory
