/*
 * Base for logging monitors that resolve their loggers by name from a given deployment manager's
 * log manager.
 */
package com.quarilix.server.deploy.manager.logging;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.logging.NdLoggingMonitorBase;
import com.quarilix.util.logging.NdLogger;

/**
 * Base class for logging monitors that use a deployment manager's loggers.
 *
 */
public abstract class NdDMLoggingMonitor extends NdLoggingMonitorBase {

  public NdDMLoggingMonitor( NdDeploymentManager dmanager ) {
    _dmanager = dmanager;
  }

  /**
   * Resolved on every call, so the monitor itself holds no logger.
   */
  protected NdLogger getRegisteredLogger( String name ) {
    return _dmanager.getLogManager().getLogger( name );
  }

  private final NdDeploymentManager _dmanager;

}
