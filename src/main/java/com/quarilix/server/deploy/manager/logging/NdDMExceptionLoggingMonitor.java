/*
 * Logs exception events at SEVERE level through the deployment manager's loggers. onException
 * hands each event that isEventEnabled accepts to the inherited logEvent, while getLogLevel and
 * getLogMessage here supply the level and text. The text depends on two flags, and the all-traces
 * flag takes precedence over the single-trace one.
 */
package com.quarilix.server.deploy.manager.logging;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * Logs NdExceptionEvents
 */
public class NdDMExceptionLoggingMonitor extends NdDMLoggingMonitor implements NdExceptionListener {

  public NdDMExceptionLoggingMonitor( NdDeploymentManager dmanager ) {
    super( dmanager );
  }

  protected NdLogLevel getLogLevel( EventObject event ) {
    return NdLogLevel.SEVERE;
  }

  /**
   * Builds "[SEVERE] " followed by the exception text; with the default flags that text is a
   * single stack trace.
   */
  protected String getLogMessage( EventObject eventObj ) {
    NdLogLevel logLevel = getLogLevel( eventObj );
    StringBuffer buffer = new StringBuffer( "[" + logLevel.getName() + "] " );

    // The cast assumes an NdExceptionEvent, so any other event type throws ClassCastException.
    NdExceptionEvent event = (NdExceptionEvent)eventObj;
    // The event may carry any Throwable, not only an Exception.
    Throwable ex = event.getException();
    // When both flags are set, only the all-traces form is used.
    if( isIncludeAllStackTraceInLogMessage() ) {
      buffer.append( formatAllStackTraces( ex ) );
    } else if( isIncludeStackTraceInLogMessage() ) {
      buffer.append( formatStackTrace( ex ) );
    } else {
      buffer.append( formatMessageText( ex ) );
    }

    return buffer.toString();
  }

  private String formatMessageText( Throwable t ) {
    return NdWrappedExceptionSupport.getMessage( t );
  }

  private String formatAllStackTraces( Throwable t ) {
    return NdWrappedExceptionSupport.getAllStackTraces( t );
  }

  private String formatStackTrace( Throwable t ) {
    return NdWrappedExceptionSupport.getStackTrace( t );
  }

  public void onException( NdExceptionEvent event ) {
    if( isEventEnabled( event ) ) {
      logEvent( event );
    }
  }

  public boolean isIncludeStackTraceInLogMessage() {
    return _includeStackTraceInLogMessage;
  }

  public void setIncludeStackTraceInLogMessage( boolean includeStackTraceInLogMessage ) {
    _includeStackTraceInLogMessage = includeStackTraceInLogMessage;
  }

  public boolean isIncludeAllStackTraceInLogMessage() {
    return _includeAllStackTraceInLogMessage;
  }

  public void setIncludeAllStackTraceInLogMessage( boolean includeAllStackTraceInLogMessage ) {
    _includeAllStackTraceInLogMessage = includeAllStackTraceInLogMessage;
  }

  /**
   * Falls back to the class's simple name when the base has no configured name.
   */
  public String getName() {
    String name = super.getName();
    if( name == null ) {
      name = "NdDMExceptionLoggingMonitor";
    }
    return name;
  }

  /**
   * With these defaults, each logged exception carries one stack trace until the setters change
   * them.
   */
  private boolean _includeStackTraceInLogMessage = true;
  
  private boolean _includeAllStackTraceInLogMessage = false;

}
