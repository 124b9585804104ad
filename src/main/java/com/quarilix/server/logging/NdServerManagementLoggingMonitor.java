/*
 * Logs server management events at INFO. Events pass the inherited filter before logEvent, and the
 * message is the level's name in brackets followed by the event's own message.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerManagementEvent;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

public class NdServerManagementLoggingMonitor extends NdLoggingMonitor implements NdServerManagementListener {

  public NdServerManagementLoggingMonitor(NdServer server) {
    super(server);
  }

  protected NdLogLevel getLogLevel(EventObject event) {
    return NdLogLevel.INFO;
  }

  protected String getLogMessage(EventObject event) {
    StringBuffer sb = new StringBuffer("[" + getLogLevel(event).getName() + "] ");
    // The cast means only NdServerManagementEvent instances can be formatted here.
    sb.append(((NdServerManagementEvent) event).getMessage());
    return sb.toString();
  }

  public void onServerManagementEvent(NdServerManagementEvent event) {
    if (isEventEnabled(event)) {
      logEvent(event);
    }
  }
}
