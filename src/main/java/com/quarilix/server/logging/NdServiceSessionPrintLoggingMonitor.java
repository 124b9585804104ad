package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * Simple logger for logging of <code>NdServicePrintEvent</code>s.
 *
 * @see com.quarilix.server.base.NdServicePrintListener
 * @see NdLoggingMonitor
 * @see com.quarilix.server.logging
 */
public class NdServiceSessionPrintLoggingMonitor extends NdServiceSessionLoggingMonitorBase
                                                 implements NdServicePrintListener
{
/**
 * Construct a new <code>NdServiceSessionPrintLoggingMonitor</code>
 * attached to <code>server</code>, and owned by <code>service</code>.
 *
 * @param server the <code>NdServer</code> instance for filtering events
 * @param service the service which owns this logger
 */
public NdServiceSessionPrintLoggingMonitor(NdServer server,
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
    // Only NdServicePrintEvent instances may reach this monitor, or the cast throws. The service
    // name is taken from the event rather than from the owning service.
    String serviceStr = ((NdServicePrintEvent) event).getServiceId().getServiceName();

    StringBuffer msgBuffer = new StringBuffer(
                                     "[" + getLogLevel( event ).getName() + "] " );

    // The message is a single line of the form "[level] Service[name] message", with the printed
    // message appended unchanged.
    msgBuffer.append( NdStrings.formatArgs( "Service", null ) + "[" + serviceStr + "] " )
             .append( ((NdServicePrintEvent) event).getMessage() );

    return msgBuffer.toString();
}


/**
 * Handle <code>NdServicePrintEvent</code> occurrences.
 *
 * @param event event that occurred
 */
public void onServicePrintEvent(NdServicePrintEvent event)
{
    // Logged only when the inherited filter enables this event.
    if( isEventEnabled( event ) )
    {
        logEvent( event );
    }
}
}
