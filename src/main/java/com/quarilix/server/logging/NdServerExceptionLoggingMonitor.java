/*
 * Logs server-wide exception events. Each event the filter accepts is passed to logEvent at
 * SEVERE, using the message form chosen by the inherited stack-trace flags.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

public class NdServerExceptionLoggingMonitor extends NdExceptionLoggingMonitor implements NdExceptionListener {

  public NdServerExceptionLoggingMonitor(NdServer server) {
    super(server);
  }

  protected NdLogLevel getLogLevel(EventObject event) {
    return NdLogLevel.SEVERE;
  }

  public void onException(NdExceptionEvent event) {
    if (isEventEnabled(event)) {
      logEvent(event);
    }
  }
}
