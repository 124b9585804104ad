/*
 * Logs exception events for one service at SEVERE after the inherited filter accepts them. The
 * service given at construction is kept and exposed to subclasses through getService.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

public class NdServiceExceptionLoggingMonitor extends NdExceptionLoggingMonitor implements NdExceptionListener {

  public NdServiceExceptionLoggingMonitor(NdServer server, NdService service) {
    super(server);
    this.service = service;
  }

  protected NdLogLevel getLogLevel(EventObject event) {
    return NdLogLevel.SEVERE;
  }

  public void onException(NdExceptionEvent event) {
    if (isEventEnabled(event)) {
      logEvent(event);
    }
  }

  private NdService service;

  protected NdService getService() {
    return service;
  }
}
