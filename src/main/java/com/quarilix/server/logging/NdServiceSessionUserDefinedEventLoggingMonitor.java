package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * A simple logger for logging of session user defined events.
 *
 * @see com.quarilix.server.base.NdServiceUserDefinedEventListener
 * @see NdLoggingMonitor
 * @see com.quarilix.server.logging
 */
public class NdServiceSessionUserDefinedEventLoggingMonitor extends NdServiceSessionLoggingMonitorBase
                                                            implements NdServiceUserDefinedEventListener
{
/**
 * Construct a new <code>NdServiceSessionUserDefinedEventLoggingMonitor</code>
 * attached to <code>server</code>, and owned by <code>service</code>.
 *
 * @param server the <code>NdServer</code> instance for filtering events
 * @param service the service which owns this logger
 */
public NdServiceSessionUserDefinedEventLoggingMonitor(NdServer server,
                                                      NdService service)
{
    super( server, service );
}


/**
 * Get the log level for the specified event -- in this implementation,
 * all events are logged at INFO level.
 *
 * @param event the event
 * @return the log level for the event
 */
protected NdLogLevel getLogLevel(EventObject event)
{
    return NdLogLevel.INFO;
}


/**
 * Get the log message for the specified event.
 *
 * @param event the event
 * @return the log message for the event
 */
protected String getLogMessage(EventObject event)
{
    // Only NdServiceUserDefinedEvent instances may reach this monitor, or the cast throws. The
    // service name is read from the event itself.
    String serviceStr = ((NdServiceUserDefinedEvent) event).getServiceId().getServiceName();

    StringBuffer msgBuffer = new StringBuffer(
                                     "[" + getLogLevel( event ).getName() + "] " );

    // The whole event is rendered through its own toString(), so the logged content depends on how
    // the event class formats itself.
    msgBuffer.append( NdStrings.formatArgs( "Service", null ) + "[" + serviceStr + "] " )
             .append( ((NdServiceUserDefinedEvent) event).toString() );

    return msgBuffer.toString();
}


/**
 * Handle <code>NdServiceUserDefinedEvent</code> occurrences.
 *
 * @param event event that occurred
 */
public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent event)
{
    // Logged only when the inherited filter enables this event.
    if( isEventEnabled( event ) )
    {
        logEvent( event );
    }
}
}
