/*
 * Builds log text for exception events. The text is the level's name in brackets, followed by all
 * stack traces, a single stack trace, or only the message. Two flags choose the form, and
 * subclasses supply the level.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.EventObject;

public abstract class NdExceptionLoggingMonitor extends NdLoggingMonitor {

  public NdExceptionLoggingMonitor(NdServer server) {
    super(server);
  }

  protected String getLogMessage(EventObject event) {
    StringBuffer sb = new StringBuffer("[" + getLogLevel(event).getName() + "] ");
    // The event must be an NdExceptionEvent, and its throwable must be an Exception, or these
    // casts throw ClassCastException.
    NdExceptionEvent exceptionEvent = (NdExceptionEvent) event;
    Exception e = (Exception) exceptionEvent.getException();
    // The all-traces flag is checked first, so it wins when both flags are true. With the defaults
    // (single trace true, all traces false), one stack trace is appended.
    if (isIncludeAllStackTraceInLogMessage()) {
      sb.append(formatAllStackTraces(e));
    } else if (isIncludeStackTraceInLogMessage()) {
      sb.append(formatStackTrace(e));
    } else {
      sb.append(formatMessage(e));
    }

    return sb.toString();
  }

  private String formatMessage(Throwable e) {
    return NdWrappedExceptionSupport.getMessage(e);
  }

  private String formatAllStackTraces(Throwable e) {
    return NdWrappedExceptionSupport.getAllStackTraces(e);
  }

  private String formatStackTrace(Throwable e) {
    return NdWrappedExceptionSupport.getStackTrace(e);
  }

  private boolean includeStackTraceInLogMessage = true;

  public boolean isIncludeStackTraceInLogMessage() {
    return includeStackTraceInLogMessage;
  }

  public void setIncludeStackTraceInLogMessage(boolean includeStackTrace) {
    this.includeStackTraceInLogMessage = includeStackTrace;
  }

  private boolean includeAllStackTraceInLogMessage = false;

  public boolean isIncludeAllStackTraceInLogMessage() {
    return includeAllStackTraceInLogMessage;
  }

  public void setIncludeAllStackTraceInLogMessage(boolean includeAllStackTrace) {
    this.includeAllStackTraceInLogMessage = includeAllStackTrace;
  }
}
