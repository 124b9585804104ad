/*
 * Binds the base monitor to a server and resolves logger names through that server's log manager.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdManagedServer;
import com.quarilix.server.base.NdServer;
import com.quarilix.util.logging.NdLogger;

public abstract class NdLoggingMonitor extends NdLoggingMonitorBase {

  public NdLoggingMonitor(NdServer server) {
    this.server = server;
  }

  /**
   * Overrides abstract method defined by NdLoggingMonitorBase
   * @param loggerName java.lang.String
   * @return NdLogger
   */
  protected NdLogger getRegisteredLogger(String loggerName) {
    return getManagedServer().getLogManager().getRegisteredLogger(loggerName);
  }

  protected final NdManagedServer getManagedServer() {
    // Logger lookup goes through this cast, so the server passed in must be an NdManagedServer or
    // lookup throws ClassCastException.
    return (NdManagedServer) server;
  }

  protected NdServer getServer() {
    return server;
  }

  private final NdServer server;

}
