package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * A simple logger for logging of events that occur to system streams
 *
 * @see com.quarilix.system.NdStringWriterEvent
 * @see com.quarilix.system.NdStringWriterListener
 * @see NdLoggingMonitor
 * @see com.quarilix.server.logging
 */
public class NdSystemStreamLoggingMonitor extends NdLoggingMonitor
                                          implements NdStringWriterListener
{
/**
 * Construct a new <code>NdSystemStreamLoggingMonitor</code>
 * attached to <code>server</code>.
 *
 * @param server the <code>NdServer</code> instance for filtering events
 */
public NdSystemStreamLoggingMonitor(NdServer server)
{
    super(server);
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
    // Only the bracketed level name comes before the stream contents, with no service or session
    // prefix.
    StringBuffer msgBuffer = new StringBuffer(
                                 "[" + getLogLevel( event ).getName() + "] ");

    // The contents are appended unchanged, so any line breaks they carry appear in the log as
    // written.
    msgBuffer.append(((NdStringWriterEvent) event).getContents() );

    return msgBuffer.toString();
}


/**
 * Handle <code>NdStringWriterEvent</code> occurrences.
 *
 * @param event event that occurred
 */
public void onFlush(NdStringWriterEvent event)
{
    // Each flush of the writer becomes one log entry, subject to the filter.
    if( isEventEnabled( event ) )
    {
        logEvent( event );
    }
}
}
