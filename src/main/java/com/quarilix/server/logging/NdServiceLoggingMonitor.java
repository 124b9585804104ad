/*
 * Logs lifecycle events for one service at INFO once the inherited filter accepts them. The
 * message is the level's name in brackets plus the event's message. The service given at
 * construction is kept and returned by getService.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

public class NdServiceLoggingMonitor extends NdLoggingMonitor implements NdServiceListener {

  public NdServiceLoggingMonitor(NdServer server, NdService service) {
    super(server);
    this.service = service;
  }

  protected NdLogLevel getLogLevel(EventObject event) {
    return NdLogLevel.INFO;
  }

  protected String getLogMessage(EventObject event) {
    StringBuffer sb = new StringBuffer("[" + getLogLevel(event).getName() + "] ");
    // Any event that reaches here must be an NdServiceEvent, or the cast throws.
    sb.append(((NdServiceEvent) event).getMessage());
    return sb.toString();
  }

  public void onServiceEvent(NdServiceEvent event) {
    if (isEventEnabled(event)) {
      logEvent(event);
    }
  }

  private NdService service;

  public NdService getService() {
    return service;
  }
}
