/*
 * Logs deployment manager events at INFO level. onDeploymentManagerEvent forwards events accepted
 * by isEventEnabled to the inherited logEvent, and getLogMessage prefixes the event's own message
 * with the level.
 */
package com.quarilix.server.deploy.manager.logging;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.server.deploy.manager.NdDeploymentManagerMonitor;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * Logs NdDeploymentManagerEvents
 *
 */
public class NdDeploymentManagerLoggingMonitor extends NdDMLoggingMonitor implements NdDeploymentManagerMonitor {

  public NdDeploymentManagerLoggingMonitor( NdDeploymentManager dmanager ) {
    super( dmanager );
  }

  protected NdLogLevel getLogLevel( EventObject eventObj ) {
    return NdLogLevel.INFO;
  }

  /**
   * For example, an event whose message is "started" yields "[INFO] started"; an event of any
   * other type throws ClassCastException at the cast.
   */
  protected String getLogMessage( EventObject eventObj ) {
    NdLogLevel logLevel = getLogLevel( eventObj );
    StringBuffer buffer = new StringBuffer( "[" + logLevel.getName() + "] " );

    NdDeploymentManagerEvent event = (NdDeploymentManagerEvent)eventObj;
    buffer.append( event.getMessage() );

    return buffer.toString();
  }

  public void onDeploymentManagerEvent( NdDeploymentManagerEvent event ) {
    if( isEventEnabled( event ) ) {
      logEvent( event );
    }
  }

  /**
   * Uses the class's simple name as the default when no name was configured.
   */
  public String getName() {
    String name = super.getName();
    if( name == null ) {
      name = "NdDeploymentManagerLoggingMonitor";
    }
    return name;
  }

}
