/*
 * Logs service manager events at INFO, after the inherited filter accepts them. The message is the
 * level's name in brackets followed by the event's own message.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

public class NdServiceManagerLoggingMonitor extends NdLoggingMonitor implements NdServiceManagerListener {

  public NdServiceManagerLoggingMonitor(NdServer server) {
    super(server);
  }

  protected NdLogLevel getLogLevel(EventObject event) {
    return NdLogLevel.INFO;
  }

  protected String getLogMessage(EventObject event) {
    StringBuffer sb = new StringBuffer("[" + getLogLevel(event).getName() + "] ");
    // The event must be an NdServiceManagerEvent, or this cast throws ClassCastException.
    sb.append(((NdServiceManagerEvent) event).getMessage());
    return sb.toString();
  }

  public void onServiceManagerEvent(NdServiceManagerEvent event) {
    if (isEventEnabled(event)) {
      logEvent(event);
    }
  }
}
